/*
 * Routes picking a gallery image, taking a photo and the activity result that follows to an
 * injected IPickPicture, which receives the injected IFinalImage along with each result.
 * initPickPicture must run before pickPicture, takePicture or any activity result arrives, because
 * each of these first calls checkNullPointerException, which throws while iPickPicture is null.
 */
package com.calvimex.cochat.base

import android.app.Activity
import android.content.Intent

import com.calvimex.appbase.imageloader.IFinalImage
import com.calvimex.appbase.imageloader.IPickPicture

/**
 * 选择图片的基类，含有拍照、选择图片的功能
 * 封装了IPickPicture、IFinalImage两个类，这样调用者可以把具体实现交给调用者
 */
abstract class BaseDealImageActivity:CBaseActivity() {
    var iPickPicture:IPickPicture?=null
    var iFinalImage:IFinalImage?=null



    fun initPickPicture(pkPicture: IPickPicture,finalImage: IFinalImage){
        iPickPicture=pkPicture
        iFinalImage=finalImage
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        checkNullPointerException()
        // Every result, whatever its requestCode, is forwarded here; only iPickPicture is checked,
        // so iFinalImage may still be null when passed on.
        iPickPicture!!.onActivityResult(requestCode,resultCode,data,iFinalImage)
    }

    fun pickPicture(act:Activity,requestCode:Int){
        checkNullPointerException()

        iPickPicture!!.pickPicture(act,requestCode)
    }

    fun takePicture(){
        checkNullPointerException()
        iPickPicture!!.takePicture()
    }

    fun checkNullPointerException(){
        if(iPickPicture==null){
            throw NullPointerException("iPickPicture is null,please call initPickPicture first")
        }
    }
}
