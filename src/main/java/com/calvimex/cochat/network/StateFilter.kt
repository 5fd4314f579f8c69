/*
 * Acts as an RxJava filter predicate that passes a ServerResponse only when its type is 1. For any
 * other type it never returns false but throws, with the exception chosen from the response code.
 */
package com.calvimex.cochat.network

import com.calvimex.appbase.network.CommonWithCodeException
import com.calvimex.appbase.network.ToastException

import io.reactivex.functions.Predicate

class StateFilter<T> : Predicate<ServerResponse<T>>{
    override fun test(t: ServerResponse<T>): Boolean {
        // Type is checked before code, so a type-1 response passes even if its code is -9999.
        when(t.type) {
            1 -> {
                return true
            }
            else -> {
               // For example, code 100 raises a ToastException carrying the server message, while
               // an unlisted code such as 500 raises a plain RuntimeException.
               when(t.code) {
                    -9999 -> {
                        throw CommonWithCodeException(0x0191,t.message)
                    }
                    100 ->{
                        throw ToastException(0,t.message)
                    }
                   1009 ->{
                       throw CommonWithCodeException(0x9,t.message)
                   }
                   1000 ->{
                       throw CommonWithCodeException(0x00,t.message)
                   }
                   1001 ->{
                       throw CommonWithCodeException(0x1,t.message)
                   }
                    else -> throw RuntimeException(t.message)
                }
            }
        }
    }


}
