package com.welsafen.magis.rest.model.response;

import com.welsafen.magis.rest.model.entity.WallpapersModel;

/**
 * The server's answer to a verification, its confirmation or a registration: the session
 * token, the registered user and the wallpapers of the user's group.
 */
public class RegistrationResponse {

    private String token;
    private boolean registered;
    private String code;
    private int lineOnEnrol;
    private RegisterUser registerUser;
    private WallpapersModel wallpapersModel;

    public String getToken() {
        return token;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getCode() {
        return code;
    }

    public int isLineOnEnrol() {
        return lineOnEnrol;
    }

    public RegisterUser getRegisterUser() {
        return registerUser;
    }

    public WallpapersModel getWallpapersModel() {
        return wallpapersModel;
    }

    /** The user the server registered. */
    public static class RegisterUser {

        private long id;
        private boolean verified;
        private String phonenumber;

        public long getId() {
            return id;
        }

        public boolean getVerified() {
            return verified;
        }

        public String getPhonenumber() {
            return phonenumber;
        }
    }
}
