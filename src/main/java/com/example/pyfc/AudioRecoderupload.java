/*
 * Uses Imgupload's raw-body POST unchanged, pointed at the sound upload address instead of the
 * image one.
 */
package com.example.pyfc;

/**
 * 录音上传
 */
public class AudioRecoderupload extends Imgupload {
    public AudioRecoderupload() {
        super("http://app.portal.example/inc/upsound.asp?imgname=");
    }
}
