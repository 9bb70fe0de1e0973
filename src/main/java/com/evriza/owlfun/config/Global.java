/*
 * App-wide mutable flags and index-aligned tables: entries at one index in AppIcons,
 * AppIconsDisable and AppName describe one sharing platform, as Examples and ExamplesName do one
 * image effect.
 */
package com.evriza.owlfun.config;

import android.graphics.Color;

import com.evriza.owlfun.R;

public class Global {
	/**
	 * When true, Logger's e and d write through Log.e; otherwise they print nothing.
	 */
	public static boolean isDev=false;
	public static boolean isDebug=false;
	public static String PIC_PATH ="pic_path";
	public static String LABEL_STR ="label";
	/**
	 * 平台icon
	 */
    public static int[] AppIcons={
			R.mipmap.app_kx,
			R.mipmap.icon_wechat,
			R.mipmap.icon_circle,
			R.mipmap.icon_weibo
	};
	
	/**
	 * Greyed icons in the same platform order; index 0 reuses the enabled icon.
	 */
	public static int[] AppIconsDisable={
			R.mipmap.app_kx,
			R.mipmap.icon_wechat_none,
			R.mipmap.icon_circle_none,
			R.mipmap.icon_weibo_none
	};
	public static String[] AppName={
		    "照片漂流",
		    "微信",
		    "朋友圈",
		    "微博"
    };
	/**
	 * 平台是否可用
	 */
    public static boolean[] isAble={
		    true,//照片漂流
		    false,//微信
		    false,//朋友圈
		    false,//微博
		    false,//点评
	};
    /**
     * 素描效果图
     */
    public static int[] Examples ={
			R.mipmap.source,
			R.mipmap.sketch,       
			R.mipmap.engraving,    
			R.mipmap.watercolor,   
			R.mipmap.blackandwhite,
			R.mipmap.sepia,        
	};
    /**
     * 素描名称
     */
    public static String[] ExamplesName={
			"原图",
			"素描",       
			"版画",    
			"水彩",   
			"黑白",
			"怀旧",        
	};
    
    public static int[] ColorScheme={
			Color.WHITE,
			Color.BLACK,
			Color.LTGRAY,
			Color.GRAY
	};
}
