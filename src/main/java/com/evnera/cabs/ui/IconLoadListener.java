/*
 * Places a loaded coupon icon to the left of the name text, sized to one line of text.
 */
package com.evnera.cabs.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Objects;

/**
 * 优惠券图标加载完成后显示在名称左侧
 */
class IconLoadListener extends SimpleImageLoadingListener {
    private final CouponActivity.CouponAdapter adapter;
    private final TextView nameView;

    IconLoadListener(CouponActivity.CouponAdapter adapter, TextView nameView) {
        this.adapter = adapter;
        this.nameView = nameView;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // List rows are recycled, so the name view's tag holds the URI it currently wants; a load
        // for any other URI is dropped so a row does not show another coupon's icon.
        if (!Objects.equals(imageUri, nameView.getTag())) {
            return;
        }
        BitmapDrawable icon = new BitmapDrawable(adapter.context.getResources(), loadedImage);
        // Square bounds one line height wide; for example, a 48-pixel line gives a 48 by 48 icon.
        // setCompoundDrawables draws nothing without bounds.
        icon.setBounds(0, 0, nameView.getLineHeight(), nameView.getLineHeight());
        nameView.setCompoundDrawables(icon, null, null, null);
    }
}
