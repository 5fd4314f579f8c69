package com.calvimex.cochat.network.upload;

import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;

/**
 * Installed as the STS credential decoder in UploadHelper.initOSS.
 */
public final class UploadCredentialDecoder implements OSSAuthCredentialsProvider.AuthDecoder {}
