/*
 * Receives each executed request's result code, and data a characteristic delivered.
 */
package com.lanriren.nble.base;

import java.util.UUID;

public interface OnGattEventCallback {

    void onOpResult(BaseRequest theRequest, int errCode);

    void onReceivedData(UUID char_uuid, byte[] data);
}
