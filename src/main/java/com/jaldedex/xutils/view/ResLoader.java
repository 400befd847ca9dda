/*
 * Loads one Android resource of the kind named by ResType and returns it as a plain Object, which
 * the caller must cast to the expected type. It returns null when the context is null, when the id
 * is below 1, or when the type matches no case.
 */
package com.jaldedex.xutils.view;

import android.content.Context;
import android.view.animation.AnimationUtils;

public class ResLoader {
    public static Object loadRes(ResType resType, Context context, int resId) {
        Object result = null;
        if (context == null) return result;
        // Valid resource ids are positive, so 0 and negative ids return null without touching
        // Resources.
        if (resId < 1) return result;
        switch (resType) {
            case Animation:
                // Animations are inflated through AnimationUtils, while every other case calls a
                // Resources getter directly.
                result = AnimationUtils.loadAnimation(context, resId);
                break;
            case Boolean:
                // Primitive results such as boolean, int and float are autoboxed into the Object
                // result.
                result = context.getResources().getBoolean(resId);
                break;
            case Color:
                result = context.getResources().getColor(resId);
                break;
            case ColorStateList:
                result = context.getResources().getColorStateList(resId);
                break;
            case Dimension:
                // Dimension gives the scaled float. For 10.6px, DimensionPixelOffset truncates to
                // 10 and DimensionPixelSize rounds to 11.
                result = context.getResources().getDimension(resId);
                break;
            case DimensionPixelOffset:
                result = context.getResources().getDimensionPixelOffset(resId);
                break;
            case DimensionPixelSize:
                result = context.getResources().getDimensionPixelSize(resId);
                break;
            case Drawable:
                result = context.getResources().getDrawable(resId);
                break;
            case Integer:
                result = context.getResources().getInteger(resId);
                break;
            case IntArray:
                result = context.getResources().getIntArray(resId);
                break;
            case Movie:
                result = context.getResources().getMovie(resId);
                break;
            case String:
                result = context.getResources().getString(resId);
                break;
            case StringArray:
                result = context.getResources().getStringArray(resId);
                break;
            case Text:
                result = context.getResources().getText(resId);
                break;
            case TextArray:
                result = context.getResources().getTextArray(resId);
                break;
            case Xml:
                result = context.getResources().getXml(resId);
                break;
            // Enum values with no case leave result null.
            default:
                break;
        }
        return result;
    }
}
