package com.quameren.icdr.core.provider.base;

import com.quameren.icdr.core.model.remote.TimeCondition;
import com.quameren.icdr.core.model.remote.TransferFile;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;
import org.alljoyn.bus.annotation.BusSignal;

/**
 * The bus name must match on both ends or the methods and signals won't bind. Signature codes: "i"
 * int, "s" string, "b" boolean, "ai" int array, "as" string array, "ar" array of structs.
 */
@BusInterface(name = "com.quameren.icdr.libs.aj")
public interface AJInterface {

    /**
     * 请求ICDR主动发送文件 关闭文件传输
     */
    @BusMethod
    boolean closeFileTransfer() throws BusException;

    /**
     * 关闭APP升级传输
     */
    @BusMethod
    boolean closeUpdateAppTransfer() throws BusException;

    /**
     * 获取ICDR版本信息
     */
    @BusMethod(replySignature = "as")
    String[] getAppVersion() throws BusException;

    /**
     * 获取是否自动同步保护视频
     */
    @BusMethod(replySignature = "b")
    boolean isAutoSyncProtect() throws BusException;

    /**
     * Signal pushed by the device with the version code and version name of its app.
     */
    @BusSignal
    void onAppVersion(String versionCode, String versionName) throws BusException;

    /**
     * Signal that the device listens for a file download at this address and port.
     */
    @BusSignal
    void onFileTransfer(String ipAddress, int port) throws BusException;

    /**
     * 保护状态
     */
    @BusSignal
    void onProtectState(int fid, int state) throws BusException;

    /**
     * 服务通知
     */
    @BusSignal
    void onServiceNotify(final String action) throws BusException;

    /**
     * Signal that the device listens for the new firmware at this address and port.
     */
    @BusSignal
    void onUpdateAppTransfer(String ipAddress, int port) throws BusException;

    /**
     * 通知ICDR删除文件列表
     *
     * @return 删除成功列表
     */
    @BusMethod(replySignature = "ai", signature = "ai")
    int[] removeFile(int[] FileIDs) throws BusException;

    /**
     * 获取汽车相机某一时间段的开关机状态(携带日期条件的开关机查询)
     */
    @BusMethod(replySignature = "ar", signature = "si")
    TimeCondition[] requestCondition(String condition, int count) throws BusException;

    /**
     * 通知ICDR主动发送关于某摄像头的文件
     */
    @BusMethod(replySignature = "ar", signature = "i")
    TransferFile[] requestFile(int type) throws BusException;

    /**
     * 按查询条件请求文件列表
     */
    @BusMethod(replySignature = "ar", signature = "s")
    TransferFile[] requestFileByCondition(String params) throws BusException;

    /**
     * 通知ICDR重启
     */
    @BusMethod
    boolean requestReboot() throws BusException;

    /**
     * 设置保护状态
     *
     * @return 要保护的文件
     */
    @BusMethod(replySignature = "ai", signature = "ar")
    int[] setProtectFile(TransferFile[] files) throws BusException;

    /**
     * No explicit signatures here, so the bus derives them from the Java types.
     */
    @BusMethod
    boolean setWifiApPwd(String pwd) throws BusException;

    /**
     * 同步ACC 要获取的文件
     */
    @BusMethod(replySignature = "b", signature = "ar")
    boolean synFile(TransferFile[] files) throws BusException;

    /**
     * 更新固件
     */
    @BusMethod(replySignature = "b", signature = "ss")
    boolean updateApp(String versionCode, String versionName) throws BusException;
}
