/*
 * Encrypts and decrypts chat messages with AES/CBC/PKCS5Padding. Every cipher here takes its
 * parameters from the app asset "a", read once: the first 32 characters are a shared key and the
 * next 16 are the IV. Per-message keys are an MD5 of the sender and recipient, so encrypting and
 * decrypting the same message derive the same key. encryptMsg builds an outgoing copy whose body
 * and non-"em_" attributes are encrypted, with those attributes packed into one "ext" string.
 * deEncryptMsg reverses this, using the shared decrypt cipher for senders starting with "sysa_".
 */
package com.calvimex.cochat.util

import com.calvimex.cochat.util.ResourcesFlusher
import com.calvimex.appbase.IApplication
import com.calvimex.appbase.utils.EncryptHelper
import com.calvimex.appbase.utils.JsonUtil
import com.google.gson.GsonBuilder
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.chat.EMVoiceMessageBody
import java.math.BigDecimal
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

object EncryptUtil {
  /**
   * Lazily read on first access, so the asset must hold at least 48 characters or substring
   * throws; index 0 is the key and index 1 is the IV for every method below.
   */
  val params by lazy {
    // 从资源文件a读取key(32位)和iv(16位)
    val pmStr = IApplication.application.assets.open("a").readBytes().toString(Charsets.UTF_8)
    val pm1 = pmStr.substring(0, 32)
    val pm2 = pmStr.substring(32, 48)
    return@lazy listOf(pm1, pm2)
  }

  // 加密器
  private val encryptCipher by lazy {
    val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
    val ivParamSpec = IvParameterSpec(params[1].toByteArray())
    c.init(
      Cipher.ENCRYPT_MODE, SecretKeySpec(params[0].toByteArray(), "AES"), ivParamSpec
    )
    c
  }

  // 解密器
  private val decryptCipher by lazy {
    // Shared, stateful instance reused for every "sysa_" message; the @Synchronized on
    // deEncryptMsg keeps two calls from using it at once.
    val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
    val ivParamSpec = IvParameterSpec(params[1].toByteArray())
    c.init(
      Cipher.DECRYPT_MODE, SecretKeySpec(params[0].toByteArray(), "AES"), ivParamSpec
    )
    c
  }

  // 加密
  @Synchronized
  fun encrypt(value: String): String {
    // Uses the shared key and IV strings directly rather than the cached Cipher objects.
    return EncryptHelper.encrypt(params[0], params[1], value)
  }

  // 解密
  @Synchronized
  fun deEncrypt(value: String): String {
    return EncryptHelper.decrypt(params[0], params[1], value)
  }

  // 加密密钥
  fun genEncryptMsgKey(msg: EMMessage): String {
    // Depends only on from and to, so every message between the same sender and recipient in the
    // same direction gets the same key.
    return ResourcesFlusher.MD5("${msg.from}_${msg.to}_cmy").toLowerCase()
  }

  // 加密器
  fun genMsgEncryptParam(msg: EMMessage): Cipher {
    // Builds a new Cipher per call with the per-message key but the shared IV.
    val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
    val ivParamSpec = IvParameterSpec(params[1].toByteArray())
    c.init(
      Cipher.ENCRYPT_MODE,
      SecretKeySpec(genEncryptMsgKey(msg).toByteArray(), "AES"),
      ivParamSpec
    )
    return c
  }

  // 解密器
  fun getMsgDeEncryptParam(msg: EMMessage): Cipher {
    val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
    val ivParamSpec = IvParameterSpec(params[1].toByteArray())
    c.init(
      Cipher.DECRYPT_MODE,
      SecretKeySpec(genEncryptMsgKey(msg).toByteArray(), "AES"),
      ivParamSpec
    )
    return c
  }

  /**
   * 普通消息加密
   */
  @Synchronized
  fun encryptMsg(msg: EMMessage): EMMessage {
    // Set before ext is encrypted, so the original id travels inside the encrypted payload.
    msg.setAttribute("original_msgId", msg.msgId)
    val encryptParam = genMsgEncryptParam(msg);

    // ext －> 加密ext内容
    val ext = EncryptHelper.encrypt(
      encryptParam,
      msg.ext().filter { !it.key.startsWith("em_") && !it.key.startsWith("___local") }
        .let { JsonUtil.toJson(it) })

    // "em_" attributes stay readable on the outgoing message, while "___local" attributes are
    // dropped from both the encrypted and the plain set.
    val extAttrOut = msg.ext().filter {
      it.key.startsWith("em_")
    }
    // type: 加密message内容
    val enMsg = when (msg.type) {
      // Text and CMD bodies are encrypted from the key string rather than the Cipher built above;
      // the resulting new message takes msg.to.
      EMMessage.Type.TXT -> EMMessage.createTxtSendMessage(
        EncryptHelper.encrypt(
          genEncryptMsgKey(msg), params[1], (msg.body as EMTextMessageBody).message
        ), msg.to
      )
      // Voice bodies are rebuilt from the local file and length without encryption; only ext is
      // protected.
      EMMessage.Type.VOICE -> (msg.body as EMVoiceMessageBody).let {
        EMMessage.createVoiceSendMessage(it.localUrl, it.length, msg.to)
      }
      EMMessage.Type.CMD -> EMMessage.createSendMessage(EMMessage.Type.CMD)
        .apply {
          addBody(
            EMCmdMessageBody(
              EncryptHelper.encrypt(
                genEncryptMsgKey(msg),
                params[1],
                (msg.body as EMCmdMessageBody).action()
              )
            )
          )
        }
      else -> msg
    }.apply {
      // Copies identity, routing and state so the encrypted copy replaces the source one-for-one;
      // for other types this applies to msg itself, since the else branch returns it.
      msgId = msg.msgId
      chatType = msg.chatType
      to = msg.to
      from = msg.from
      msgTime = msg.msgTime
      setDirection(msg.direct())
      setStatus(msg.status())

      // ext 设置
      setAttribute("ext", ext)
      // Restores each plain attribute with a typed setter; for example the string "{\"a\":1}"
      // becomes a JSONObject.
      extAttrOut.forEach {
        val v = it.value
        if (v is String) {
          try {
            // The dot does not match newlines, so multi-line JSON text falls through and is stored
            // as a string.
            val r = Regex("^\\{.*\\}$")
            if (r.containsMatchIn(v)) {
              setAttribute(it.key, JSONObject(v))
              return@forEach
            }

            val r2 = Regex("^\\[.*\\]$")
            if(r2.containsMatchIn(v)){
              setAttribute(it.key, JSONArray(v))
              return@forEach
            } else{
              setAttribute(it.key, v)
            }

          } catch (e: Exception) {
            // Text that looks like JSON but fails to parse is kept as the raw string.
            setAttribute(it.key, v)
          }
        }else{
          // Boolean, Long and Int keep their type; anything else, such as Double 1.5, is stored as
          // "1.5".
          if (v is Boolean) setAttribute(it.key, v)
          else if (v is Long) setAttribute(it.key, v)
          else if (v is Int) setAttribute(it.key, v)
          else {
            setAttribute(it.key, it.value.toString())
          }
        }
      }
      return@apply
    }

    // The source message also gets the encrypted ext string.
    msg.setAttribute("ext", ext)

    return enMsg
  }

  /**
   * Any decryption or parsing failure prints the stack trace and yields an empty map, so a bad
   * payload never throws.
   */
  fun decryptPushMsgExt(decryptCipher: Cipher, ext: String): Map<String, Any> {
    return runCatching {
      val s = EncryptHelper.decrypt(decryptCipher, ext)
      GsonBuilder().let {
        val type = object : TypeToken<Map<String, Any>>() {}.type
        it.registerTypeAdapter(type, MapTypeAdapter())
        val obj = it.create()
        val m = obj.fromJson<Map<String, Any>>(s, type)
        return@let m
      }
    }.onFailure {
      it.printStackTrace()
    }.getOrNull() ?: emptyMap<String, Any>()
  }

  /**
   * 普通消息解密
   */
  @Synchronized
  fun deEncryptMsg(msg: EMMessage): EMMessage {
    // The property-level cipher is used here, since a local val cannot see itself in its own
    // initializer.
    val decryptCipher = if (msg.from.startsWith("sysa_")) {
      // 系统消息公用一个cipher
      decryptCipher
    } else {
      getMsgDeEncryptParam(msg)
    }

    // ext 解密
    val ext = (if (msg.from.startsWith("sysa_")) {
      decryptPushMsgExt(decryptCipher, (msg.getStringAttribute("ext")))
    } else {
      // A null parse result becomes an empty map through orEmpty.
      JsonUtil.fromJson<Map<String, Any>>(
        EncryptHelper.decrypt(decryptCipher, (msg.getStringAttribute("ext"))),
        object : TypeToken<Map<String, Any>>() {}.type
      )
    }.orEmpty()).toMutableMap()
    // Plain attributes overwrite decrypted ones with the same key, including the encrypted "ext"
    // string itself.
    msg.ext().forEach {
      ext[it.key] = it.value
    }


    // type 解密
    val newMsg = EMMessage.createReceiveMessage(msg.type)
    // Kept so voice messages can take a fresh id instead of the incoming one.
    val tmpMsgId = newMsg.msgId
    newMsg.msgId = msg.msgId
    newMsg.chatType = msg.chatType
    newMsg.to = msg?.to
    newMsg.from = msg?.from
    newMsg.msgTime = msg.msgTime
    newMsg.setDirection(msg.direct())
    newMsg.setStatus(msg.status())

    // Overrides any value carried in the payload with the received message's id.
    ext["original_msgId"] = msg.msgId
    when (msg.type) {
      EMMessage.Type.TXT -> {
        newMsg.addBody(
          EMTextMessageBody(
            EncryptHelper.decrypt(
              decryptCipher, (msg.body as EMTextMessageBody).message
            ).trim()
          )
        )
      }
      EMMessage.Type.CMD -> {
        // CMD消息
        newMsg.addBody(
          EMCmdMessageBody(
            EncryptHelper.decrypt(decryptCipher, (msg.body as EMCmdMessageBody).action())
              .trim()
          )
        )
      }
      // Voice bodies are passed through unchanged; the new message gets its own id and the
      // original is removed from its conversation, so the two do not coexist.
      EMMessage.Type.VOICE -> {
        newMsg.addBody(msg.body)
        newMsg.msgId = tmpMsgId
        EMClient.getInstance().chatManager().getConversation(msg.conversationId())
          .removeMessage(msg.msgId)
      }
      else -> {
        newMsg.addBody(msg.body)
      }
    }

    // ext 写入newMsg
    ext.forEach {
      // Gson parses JSON numbers in Map<String, Any> as Double, so decrypted numbers usually reach
      // the Double case; Long and Int values come from the plain attributes.
      when (it.value) {
        is String -> {
          newMsg.setAttribute(it.key, it.value as String)
        }
        is Boolean -> {
          newMsg.setAttribute(it.key, it.value as Boolean)
        }
        is Double -> {
          // Avoids exponent notation; for example 1.0E10 becomes "10000000000".
          newMsg.setAttribute(
            it.key,
            BigDecimal((it.value as Double).toString()).toPlainString()
          )
        }
        is Long -> {
          newMsg.setAttribute(
            it.key,
            BigDecimal.valueOf(it.value as Long).longValueExact()
          )
        }
        is Int -> {
          newMsg.setAttribute(it.key, it.value as Int)
        }
        is LinkedTreeMap<*, *> -> {
          // Nested objects from Gson are re-serialised to a JSON string.
          newMsg.setAttribute(it.key, JsonUtil.toJson(it.value))
        }
        else -> {
          newMsg.setAttribute(it.key, it.value.toString())
        }
      }
    }

    return newMsg
  }


}
