/*
 * Builds a framed byte packet from a notification, SMS or call and writes it without a response to
 * a fixed BLE characteristic through the BLE manager. Each send method follows the same pipeline:
 * text becomes NUL-separated bytes, a type-specific header is added, the result is cut to 174
 * bytes, a 5-byte frame header with length, type and index is prepended, and then a 0x55 start
 * byte and a trailing CRC-16 wrap it all. In the shown code, MsgPushService calls it only from its
 * fallback path.
 */
package com.mitavex.androidmsgpush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanriren.nble.base.BaseRequest;
import com.lanriren.nble.base.BleOperateManager;
import com.lanriren.nble.base.IBleManagerSrv;
import com.lanriren.nble.base.OnGattEventCallback;
import com.lanriren.nble.base.request.WriteRequest;

import it.innove.UUIDHelper;

import java.util.UUID;

public class NativePushHelper {
    private static final String TAG = "jxr";
    private Context mContext;

    NativePushHelper(Context context) {
        mContext = context;
    }

    /**
     * Only two package names map to types, 0x00 and 0x01. Any other package returns before
     * anything is built or sent.
     */
    void sendNotificationByNative(String who, String msg) {
        Log.i(TAG, "sendMsgByNative... who: " + who + ", message: " + msg);

        int type;
        // TODO: 添加其它应用
        switch (who) {
            case "com.tencent.mobileqq":
                type = 0x00;
                break;
            case "com.tencent.mm":
                type = 0x01;
                break;
            default:
                return;
        }

        byte[] data = messageToByteArray(msg);
        byte[] head = addHeadData(data, type);
        byte[] append = getProtocolMessage(head);//超过174个字节则截断
        byte[] body = addPackageIndex(append, 10, 2);
        byte[] packet = addCrc16(body);

        execute(packet);
    }

    void sendMessageByNative(String who, String msg) {
        Log.i(TAG, "sendMessageByNative... who: " + who + ", message: " + msg);

        // Type 2 payload: the added colon, like any colon in the body, becomes a NUL, so sender
        // and body end up as separate NUL-terminated fields.
        byte[] data = messageToByteArray(who + ":" + msg);
        byte[] head = addHeadData(data, 2);
        byte[] append = getProtocolMessage(head);//超过174个字节则截断
        byte[] body = addPackageIndex(append, 10, 2);
        byte[] packet = addCrc16(body);

        execute(packet);
    }

    /**
     * who is the number and msg the contact name. Only the name goes into the payload, after a
     * fixed type byte 0x01 and a byte that flags whether the number is present. The frame type
     * here is 11, not 10.
     */
    void sendPhoneCallByNative(String who, String msg) {
        Log.i(TAG, "sendMessageByNative... who: " + who + ", message: " + msg);
        // 0x01 means no number is present and 0x00 means one is.
        int phoneMissing = TextUtils.isEmpty(who) ? 0x01 : 0x00;  // 判断是否存在来电号码
        byte[] data = messageToByteArray(msg);
        byte[] head = addHeadDataPhoneCall(data, 0x01, phoneMissing);
        byte[] append = getProtocolMessage(head);//超过174个字节则截断
        byte[] body = addPackageIndex(append, 11, 2);
        byte[] packet = addCrc16(body);

        execute(packet);
    }

    // 增加数据头
    private byte[] addHeadData(byte[] msgByte, int type) {
        byte[] bytes = new byte[msgByte.length + 5];
        long second = System.currentTimeMillis() / 1000;

        bytes[0] = (byte) (type & 0xFF);
        bytes[1] = (byte) (second & 0x00000000000000ffL);
        bytes[2] = (byte) ((second & 0x000000000000ff00L) >> 8);
        bytes[3] = (byte) ((second & 0x0000000000ff0000L) >> 16);
        bytes[4] = (byte) ((second & 0x00000000ff000000L) >> 24);

        System.arraycopy(msgByte, 0, bytes, 5, msgByte.length);
        return bytes;
    }

    // 增加头数据
    private byte[] addHeadDataPhoneCall(byte[] msgByte, int type, int ack) {
        byte[] bytes = new byte[msgByte.length + 2];

        bytes[0] = (byte) (type & 0xFF);
        bytes[1] = (byte) (ack & 0xFF);

        System.arraycopy(msgByte, 0, bytes, 2, msgByte.length);
        return bytes;
    }

    // 增加包索引
    private byte[] addPackageIndex(byte[] msg, int type, int index) {
        byte[] bytes = new byte[msg.length + 5];

        bytes[0] = 0x7B;                     //"{"
        bytes[1] = (byte) (msg.length & 0x000000FF);
        bytes[2] = (byte) ((msg.length & 0x00007f00) >> 8);
        bytes[3] = (byte) (type);
        bytes[4] = (byte) (index);

        System.arraycopy(msg, 0, bytes, 5, msg.length);
        return bytes;
    }

    // 增加crc16校验
    private byte[] addCrc16(byte[] msg) {
        byte[] bytes = new byte[msg.length + 3];
        System.arraycopy(msg, 0, bytes, 1, msg.length);

        int crc16 = calcCrc16(msg);

        bytes[0] = 0x55;
        bytes[msg.length + 1] = (byte) (crc16 & 0x000000ff);
        bytes[msg.length + 2] = (byte) ((crc16 & 0x0000ff00) >> 8);

        return bytes;
    }

    /**
     * Sends a no-response write to the two fixed UUIDs. The callback only logs the result code and
     * ignores received data, so nothing is reported back to callers.
     */
    private void execute(byte[] packet) {

        Log.i(TAG, "Native -> execute");

        WriteRequest command = WriteRequest.getNoRspInstance(UUIDHelper.uuidFromString("6CB0CC7C-931C-45CF-9E55-693EC09FA67A"),
                UUIDHelper.uuidFromString("80F23B8A-4F8B-4E69-8C49-6872F81D2866"));

        command.setValue(packet);

        IBleManagerSrv bleSrv = BleOperateManager.getInstance(mContext);

        bleSrv.execute(command, new OnGattEventCallback() {
            @Override public void onOpResult(BaseRequest theRequest, int errCode) {
                switch (errCode) {
                    case -1:
                        Log.i(TAG, "sendMsgByNative -> ERR_UNFIND_CHAR");
                        break;
                    case 0:
                        Log.i(TAG, "sendMsgByNative -> ACTION_OK");
                        break;
                    case -2:
                        Log.i(TAG, "sendMsgByNative -> ERR_INVALID_CONNECTION");
                        break;
                    default:
                        Log.i(TAG, "sendMsgByNative -> ERR, errCode: " + errCode);
                        break;
                }
            }

            @Override public void onReceivedData(UUID char_uuid, byte[] data) {

            }
        });

    }

    /**
     * Appends a NUL, turns every colon into a NUL, and encodes with the platform default charset.
     * Example: "a:b" becomes the bytes a 0 b 0.
     */
    private byte[] messageToByteArray(String msg) {
        String s = msg + "\0";
        s = s.replace(":","\0");
        return s.getBytes();
    }

    /**
     * Keeps the first 174 bytes of longer arrays and returns shorter ones unchanged. The cut
     * counts bytes, not characters.
     */
    private byte[] getProtocolMessage(byte[] protocolByte){
        byte[] appendByte;
        if(protocolByte.length>174){
            appendByte = new byte[174];
            System.arraycopy(protocolByte,0,appendByte,0,appendByte.length);
        } else {
            appendByte =protocolByte ;
        }
        return appendByte;
    }

    /**
     * Computes a reflected CRC-16 with polynomial 0xA001 and initial value 0xFFFF (the Modbus
     * form), bit by bit with the low bit first. An empty array returns 0xFFFF.
     */
    private int calcCrc16(byte[] msg) {
        int crc = 0xffff;
        int POLYNOMIAL = 0xA001;

        if (msg.length == 0) return crc;

        int dataByte = 0x00000000;
        for (int i = 0; i < msg.length; i++) {
            dataByte = msg[i] & 0x000000ff;
            crc ^= dataByte;

            for (int j = 0; j < 8; j++) {
                if ((crc & 1) != 0) {
                    crc >>= 1;
                    crc ^= POLYNOMIAL;
                } else {
                    crc >>= 1;
                }
            }
        }

        return (crc & 0xffff);
    }

}
