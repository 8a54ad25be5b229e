/*
 * Collects a center, an inner radius, an outer radius and a listener through chained setters. It
 * then builds a geofence whose circle region uses the center and the inner radius. build checks
 * the settings first and throws IllegalStateException on a missing or inconsistent value.
 */
package com.soldelio.lib

import android.location.Location
import java.security.InvalidParameterException

class CircularRegionGeoFenceBuilder {
    protected lateinit var mListener: IGeoFence.Listener
    protected var mCenter : Location? = null
    /**
     * Double.MAX_VALUE marks a radius as unset, so validate treats an explicit MAX_VALUE the same
     * as never calling the setter.
     */
    protected var mOuterRadius = Double.MAX_VALUE
    protected var mInnerRadius = Double.MAX_VALUE

    fun setInnerRadius( radius: Double) : CircularRegionGeoFenceBuilder{
        if( radius < 0 ) {
            throw InvalidParameterException( "Radius must not be lower than 0" )
        }
        mInnerRadius = radius
        return this
    }

    fun setListener( listener : IGeoFence.Listener) : CircularRegionGeoFenceBuilder{
        mListener = listener
        return this
    }

    fun setOuterRadius( radius: Double) : CircularRegionGeoFenceBuilder{
        if( radius < 0 ) {
            throw InvalidParameterException( "Radius must not be lower than 0" )
        }
        mOuterRadius = radius
        return this
    }

    /**
     * Checks run in order: center, outer radius, inner radius, then the radius order. Equal radii
     * pass.
     */
    protected fun validate(){
        if( mCenter == null ){
            throw IllegalStateException("A center has not been set")
        }else if( mOuterRadius == Double.MAX_VALUE){
            throw IllegalStateException("Outer radius has not been set")
        }else if( mInnerRadius == Double.MAX_VALUE){
            throw IllegalStateException("Inner radius has not been set")
        }else if( !(mInnerRadius <= mOuterRadius)){
            throw IllegalStateException("The inner radius must not be greater than the outer radius")
        }
    }

    fun setCenter( center: Location) : CircularRegionGeoFenceBuilder{
        mCenter = center
        return this
    }

    fun build() : SimpleGeoFence{
        validate()
        NavigationHelper().buildBounds(mCenter!!, mOuterRadius)

        val region = CircleRegion(mCenter!!, mInnerRadius)
        val fence = SimpleGeoFence(region)
        // mListener is lateinit, so build throws if setListener was never called.
        fence.setListener(mListener)
        return fence
    }


}
