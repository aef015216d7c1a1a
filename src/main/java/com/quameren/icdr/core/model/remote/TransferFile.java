/*
 * Describes a remote file marshalled over AllJoyn, where @Position values 0 to 11 fix each field's
 * place in the struct, so reordering or renumbering them changes the layout on the wire. The
 * defaults avoid nulls, and fid starts at -1.
 */
package com.quameren.icdr.core.model.remote;

import org.alljoyn.bus.annotation.Position;

/**
 * 远程传输对象
 */
@SuppressWarnings("unused") public class TransferFile {

    @Position(0) public int fid = -1;

    @Position(1) public int fileType = 0;

    @Position(2) public String fileName = "";

    @Position(3) public String fileSuffix = "";

    @Position(4) public int width = 0;

    @Position(5) public int height = 0;

    @Position(6) public double latitude = 0;

    @Position(7) public double longitude = 0;// 经度

    @Position(8) public double speed = 0;// 速度

    @Position(9) public double altitude = 0;// 海拔

    @Position(10) public String date = "";

    @Position(11) public long fileSize = 0;

    /**
     * Puts a slash before the name and suffix, so "100" and ".x" give "/100.x".
     */
    public String getRelativePath() {
        return "/" + fileName + fileSuffix;
    }
}
