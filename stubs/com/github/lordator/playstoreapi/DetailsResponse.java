package com.github.lordator.playstoreapi;

/**
 * Stand-in for the Play Store client's DetailsResponse: the answer to a details request.
 */
public class DetailsResponse {

    private final DocV2 mDocV2;

    DetailsResponse(DocV2 docV2) {
        mDocV2 = docV2;
    }

    public DocV2 getDocV2() {
        return mDocV2;
    }
}
