package com.dorlavik.app.camera.manager;

/**
 * A captured file: its path and its type (0 photo, 1 video).
 */
public class CameraOutputModel {

    private final String path;
    private final int type;

    public CameraOutputModel(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
