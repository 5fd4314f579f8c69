/*
 * Shows a map with the device's current position and, when the launching intent carries one, a
 * destination marker, and hands transit directions off to the Baidu Maps app or its web page.
 * initView reads the destination, wires the header button, sets up the map view, then starts a
 * LocationClient whose listener stores the first usable fix, stops updates and moves the camera.
 * The header button needs both locationBean and myLocation, so taps before the first fix do
 * nothing. The lifecycle overrides pass pause, resume and destroy on to the map view.
 */
package com.calvimex.cochat.ui.location

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ZoomControls
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.calvimex.chatbase.bean.LocationBean
import com.calvimex.cochat.base.CBaseActivity
import com.smartcloud.cochat.R
import java.net.URISyntaxException

class NavigationActivity() : CBaseActivity() {
    /**
     * Destination read from the "address_detail" extra; it stays null when the extra is absent,
     * and then no marker is drawn and the header button does nothing.
     */
    var locationBean: LocationBean? = null
    lateinit var baiduMap: BaiduMap
    lateinit var locationClient: LocationClient
    /**
     * Set only by the location listener, so it is null until a fix with a usable longitude
     * arrives.
     */
    var myLocation: BDLocation? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_navigation
    }

    override fun initView(bundle: Bundle?) {
        if(intent.hasExtra("address_detail")){
            locationBean=intent.getParcelableExtra("address_detail")
        }
        findViewById<TextView>(R.id.tv_header_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Both the destination and a current fix are needed to build the origin and
                // destination parts of the route; without them the tap is ignored.
                if(locationBean!=null&&myLocation!=null){
                    val packageManager = packageManager
                    var info: PackageInfo? = null
                    try {
                        // getPackageInfo throws NameNotFoundException when the Baidu Maps app is
                        // not installed, which sends control to the web fallback in the catch
                        // block below.
                        info = packageManager.getPackageInfo("com.baidu.BaiduMap", 0)
                        val packageName = info.packageName
                        var intent: Intent? = null
                        var flag = false
                        if (packageName != null) {
                            // If the name does not match, intent stays null and nothing is
                            // launched.
                            flag = packageName.equals("com.baidu.BaiduMap", ignoreCase = true)
                        }
                        if (flag) {
                            // Builds an intent: URI from the current fix as origin (with a fixed
                            // label), the destination coordinates and encoded address, transit
                            // mode, and the encoded current city as region.
                            val uri = "intent://map/direction?origin=latlng:" +
                                    myLocation!!.latitude +
                                    "," +
                                    myLocation!!.longitude +
                                    "|name:" +
                                    "我的位置" +
                                    "&destination=latlng:" +
                                    locationBean!!.latitude +
                                    "," +
                                    locationBean!!.longitude +
                                    "|name:" +
                                    Uri.encode(locationBean!!.address) +
                                    "&mode=transit&region=" +
                                    "" +Uri.encode(myLocation!!.city)+
                                    "&src=findfood|findfood#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"
                            // Intent.getIntent parses the intent: URI and can throw
                            // URISyntaxException, which is caught below.
                            intent = Intent.getIntent(uri)
                        }
                        if (intent != null) {
                            startActivity(intent)
                            showToast(R.string.str_navigation_start)
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        // Same route parameters as the app URI, plus output=html, opened through
                        // ACTION_VIEW so a browser can show the directions page.
                        val uri =
                            "http://api.map.baidu.com/direction?" +
                                    "origin=latlng:"+
                                    myLocation!!.latitude +
                                    "," +
                                    myLocation!!.longitude +
                                    "|name:" +
                                    "我的位置" +
                                    "&destination=latlng:" +
                                    locationBean!!.latitude +
                                    "," +
                                    locationBean!!.longitude +
                                    "|name:" +
                                    Uri.encode(locationBean!!.address) +
                                    "&mode=transit&" +
                                    "region=" +
                                    "" +
                                    Uri.encode(myLocation!!.city) +
                                    "&output=html&src=findfood|findfood"
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(uri)
                        )
                        if (intent != null) {
                            startActivity(intent)
                            showToast(R.string.str_navigation_start)
                        }
                    } catch (e: URISyntaxException) {
                        // A malformed intent URI is only logged: no activity starts and no toast
                        // is shown.
                        e.printStackTrace()
                    }
                }

            }
        })
        findViewById<TextureMapView>(R.id.map).showScaleControl(false)
        findViewById<TextureMapView>(R.id.map).showZoomControls(false)
        baiduMap = findViewById<TextureMapView>(R.id.map).map
        // Only the view at child index 1 is checked; if it is any other type it is left visible.
        val childAt: View = findViewById<TextureMapView>(R.id.map).getChildAt(1)
        if (childAt is ImageView || childAt is ZoomControls) { //隐藏百度地图Logo
            childAt.setVisibility(View.INVISIBLE)
        }
        locationClient = LocationClient(this)
        locationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation) {
                // A longitude of Double.MIN_VALUE is treated as no fix; such callbacks are skipped
                // and the client keeps scanning every 2000 ms until a usable one arrives.
                if (location.longitude != Double.MIN_VALUE) {
                    myLocation = location
                    baiduMap.isMyLocationEnabled = true
                    val data = MyLocationData.Builder()
                        .accuracy(location.radius)
                        .direction(0f)
                        .latitude(location.latitude)
                        .longitude(location.longitude)
                        .build()
                    baiduMap.setMyLocationData(data)
                    // Stopping after the first usable fix means myLocation is not refreshed as the
                    // device moves, and later navigation uses this position.
                    locationClient.stop()
                    // Centers on the fix at zoom 17; the 500 ms animation below then overrides it.
                    baiduMap.animateMapStatus(
                        MapStatusUpdateFactory.newMapStatus(
                            MapStatus.Builder()
                                .target(LatLng(location.latitude,location.longitude)).zoom(17.0f)
                                .build()
                        )
                    )
                    // With a destination, the camera fits a bounds box holding both points;
                    // without one it centers on the fix at zoom 17.
                    val update = if(locationBean!=null){
                        MapStatusUpdateFactory.newLatLngBounds(
                            LatLngBounds.Builder()
                                .include(LatLng(locationBean!!.latitude,locationBean!!.longitude))
                                .include(LatLng(location.latitude,location.longitude)).build()
                        )
                    }else{
                        MapStatusUpdateFactory.newMapStatus(
                            MapStatus.Builder()
                                .target(LatLng(location.latitude,location.longitude)).zoom(17.0f)
                                .build()
                        )
                    }

                    baiduMap.animateMapStatus(update, 500)
                }
            }
        })
        val option = LocationClientOption()
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        // bd09ll coordinates are the ones the Baidu map and the latlng values in the route URIs
        // use, so the fix, marker and route share one system.
        option.setCoorType("bd09ll")
        // Repeats requests every 2000 ms, which matters only until the listener stops the client.
        option.setScanSpan(2000)
        //设置是否需要地址信息
        option.setIsNeedAddress(true)
        //设置是否使用gps
        option.setOpenGps(true)
        locationClient.setLocOption(option)
        // Started after the listener and options are set, so the first callback already uses these
        // settings.
        locationClient.start()

        // The marker is placed at once and does not wait for a location fix.
        if(locationBean!=null){
            findViewById<TextView>(R.id.tv_address).setText(locationBean!!.address)
            val locationData = LatLng(locationBean!!.latitude, locationBean!!.longitude)
            val mark =
                BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_mark)
            //构建MarkerOption，用于在地图上添加Marker
            val option = MarkerOptions()
                .icon(mark)
                .position(locationData)
            baiduMap.addOverlay(option)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the client again in case no usable fix ever arrived to stop it in the listener.
        locationClient.stop()
        findViewById<TextureMapView>(R.id.map).onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The map view has its own pause, resume and destroy calls, which each lifecycle override
        // forwards after the superclass call.
        findViewById<TextureMapView>(R.id.map).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextureMapView>(R.id.map).onResume()
    }
}
