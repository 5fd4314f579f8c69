/*
 * Adds a timestamp header, a connection header and the stored token to every outgoing request, and
 * rewrites any non-empty form body so each value has "__replace__" swapped for the timestamp and
 * is passed through EncryptUtil.encrypt. After the call it saves any non-empty "token" response
 * header under the same preference key it read from, and turns failures into exceptions. A 401 or
 * 502 gets a fixed exception, other error bodies are decrypted into an HttpExceptionsBean, and a
 * successful body whose decrypted code is -9999 is thrown as CommonWithCodeException.
 */
package com.calvimex.cochat.network

import com.calvimex.appbase.IApplication
import com.calvimex.appbase.network.CommonWithCodeException
import com.calvimex.appbase.network.HttpExceptions
import com.calvimex.appbase.network.HttpExceptionsBean
import com.calvimex.appbase.utils.IPreferences
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.cochat.util.EncryptUtil
import com.smartcloud.cochat.R

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

class ParamInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // each request
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val request = chain.request()
        val newBuilder = request.newBuilder()
        newBuilder.addHeader("timestamp",timestamp)
        newBuilder.addHeader("Connection","close");
        newBuilder.addHeader("token", IPreferences.getInstance(IApplication.getApplication().applicationContext).getStringData("token"))
        // Only FormBody bodies with at least one field are rewritten; any other body, or an empty
        // form, is sent unchanged.
        if (chain.request().body() is FormBody) {
            val body = chain.request().body() as FormBody
            if (body.size() != 0) {
                // The rebuilt form replaces the original body and forces the method to POST,
                // whatever the request used before.
                val formBuilder = FormBody.Builder()
                for (i in 0 until body.size()) {
                    val valueStr =
                        body.value(i).let {
                        // Field names are kept as they are; only values are rewritten, and every
                        // "__replace__" in a value becomes the same timestamp.
                        val decryptStr = EncryptUtil.encrypt(it.replace("__replace__", timestamp))
                        decryptStr
                        }
                    val nameStr = body.name(i)
                    //使用FormBody.Builder()重新封装。
                    formBuilder.add(nameStr, valueStr)
                }
                // 构建新请求
                newBuilder.method("POST", formBuilder.build())
            }
        }

        val response = chain.proceed(newBuilder.build())
        // 若响应带有token，则保存新token

        response?.header("token")?.takeIf { !it.isNullOrEmpty() }?.let {
            // Because the token is stored only when the header is present and non-empty, later
            // requests keep sending the last good token.
            IPreferences.getInstance(IApplication.getApplication()).saveStringData("token",response.header("token")!!)
        }

        if (!response.isSuccessful) {
            // 响应错误
            if (response.code() == 401) {
                // The response is closed before throwing, so its connection is released even
                // though no caller ever sees it.
                response.close()
                throw CommonWithCodeException(0x0191, IApplication.getApplication().getString(R.string.err_token_invalid))
            }else if (response.code() == 502){
                var bean : HttpExceptionsBean = HttpExceptionsBean()
                bean.code = 502
                bean.message = "系统正在升级，请稍后再试..."
                response.close()
                throw HttpExceptions(bean)
            }else{
                // If the body is missing, nothing here runs and the failed response is returned to
                // the caller without an exception.
                response.body()?.source()?.apply {
                    request(Long.MAX_VALUE)
                }?.buffer()?.clone()?.readUtf8()?.let {
                    response.close()
                    val httpExceptionsBean =
                        JsonUtil.fromJson(EncryptUtil.deEncrypt(it), HttpExceptionsBean::class.java)
                    throw HttpExceptions(httpExceptionsBean)
                }
            }

        }else{
            // The body is read from a clone of the fully buffered source, so the bytes stay in
            // place for the converter that reads the body later.
            response.body()?.source()?.apply {
                request(Long.MAX_VALUE)
            }?.buffer()?.clone()?.readUtf8()?.let {
                try {
                    val httpExceptionsBean =
                        JsonUtil.fromJson(EncryptUtil.deEncrypt(it), ServerResponse::class.java)
                    if (httpExceptionsBean != null && httpExceptionsBean.code == -9999) {
                        response.close()
                        throw CommonWithCodeException(0x0191, httpExceptionsBean.message)
                    }
                } catch (e: Exception) {
                    // Errors from decrypting or parsing are swallowed here, so an unreadable
                    // success body is still returned; only the -9999 exception is rethrown.
                    if (e is CommonWithCodeException) {
                        throw e
                    }
                }
            }

        }
        return response
    }
}
