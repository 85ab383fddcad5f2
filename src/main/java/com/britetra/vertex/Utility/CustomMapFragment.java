/*
 * Lays a transparent overlay over the whole map fragment view so that touches on the map can be
 * observed. onCreateView adds the overlay and keeps the root view. On each press and release, the
 * overlay calls the listener set through setListener and then hands the event to the normal
 * FrameLayout dispatch. The width and height accessors read the kept root view.
 */
package com.britetra.vertex.Utility;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.maps.SupportMapFragment;

// 지도 위에 투명 레이어를 덮어 터치 시작/종료를 리스너에 알림
public class CustomMapFragment extends SupportMapFragment {

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        View localView = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
        // The overlay is added after the map's own views, so it sits on top and is offered each
        // touch first.
        TouchableWrapper localTouchableWrapper = new TouchableWrapper(getActivity());
        localTouchableWrapper.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup)localView).addView(localTouchableWrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.mLayout = localView;
        return localView;
    }

    private View mLayout;


    public static abstract interface OnTouchListener
    {
        public abstract void onTouch();
    }

    private OnTouchListener mListener;

    public void setListener(OnTouchListener paramOnTouchListener)
    {
        this.mListener = paramOnTouchListener;
    }

    public class TouchableWrapper extends FrameLayout
    {
        public TouchableWrapper(Context paramContext)
        {
            super(paramContext);
        }

        /**
         * The listener is called on both press and release with no argument, so it cannot tell the
         * two apart. setListener must have been called before the first touch arrives.
         */
        public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
        {
            switch (paramMotionEvent.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mListener.onTouch();
                    break;

                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;
                default:
                    break;
            }

            return super.dispatchTouchEvent(paramMotionEvent);
        }
    }

    /**
     * Valid only after onCreateView has run, because mLayout is set there.
     */
    public int getWidth(){
        return mLayout.getWidth();
    }
    public int getHeight(){
        return mLayout.getHeight();
    }

}
