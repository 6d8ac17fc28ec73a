package com.galtato.library.pointzi;

/**
 * Keys shared by the Pointzi tools.
 */
public interface Constants {

    /**
     * Boolean extra of an activity's intent: the activity shows the tools in the dashboard's preview
     * mode.
     */
    String PREVIEW_MODE = "pointzi_preview";
}
