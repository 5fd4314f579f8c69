package com.calvimex.cochat.network.upload;

import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.calvimex.cochat.util.EncryptUtil;

/**
 * Installed as the STS credential decoder in UploadHelper.initOSS. The STS reply comes encrypted
 * like every reply of the company server; decoded, it is the JSON that the SDK reads.
 */
public final class UploadCredentialDecoder implements OSSAuthCredentialsProvider.AuthDecoder {
    @Override
    public String decode(String data) {
        return EncryptUtil.INSTANCE.deEncrypt(data);
    }
}
