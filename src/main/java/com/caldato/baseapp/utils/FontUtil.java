/*
 * Loads Arial and Georgia font files from the app's assets, using App.getInstance() as the context
 * so callers need no Context of their own. The six public getters each create their typeface on
 * the first call and keep it in a static field. The private getters create a new Typeface on every
 * call.
 */
package com.caldato.baseapp.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.caldato.baseapp.App;

public class FontUtil {
	/**
	 * Each field stays null until its getter first runs, then holds that typeface for the life of
	 * the process.
	 */
	private static Typeface _arialTypeface = null;
	private static Typeface _arialBoldTypeface = null;
	private static Typeface _arialItalicTypeface = null;
	private static Typeface _georgiaTypeface = null;
	private static Typeface _georgiaBoldTypeface = null;
	private static Typeface _georgiaItalicTypeface = null;

	/**
	 * The first call reads the asset, and later calls return the cached instance.
	 * App.getInstance() must already be set when this is first called.
	 */
	public static Typeface getArial (){
		if (_arialTypeface == null){
			_arialTypeface = getTypeface(App.getInstance(), "arial/ARIAL.TTF");
		}
		return _arialTypeface;
	}
	public static Typeface getArialbd (){
		if (_arialBoldTypeface == null){
			_arialBoldTypeface = getTypeface(App.getInstance(), "arial/ARIALBD.TTF");
		}
		return _arialBoldTypeface;
	}
	public static Typeface getAriali (){
		if (_arialItalicTypeface == null){
			_arialItalicTypeface = getTypeface(App.getInstance(), "arial/ARIALI.TTF");
		}
		return _arialItalicTypeface;
	}
	public static Typeface getGeorgia (){
		if (_georgiaTypeface == null){
			_georgiaTypeface = getTypeface(App.getInstance(), "georgia/georgia.ttf");
		}
		return _georgiaTypeface;
	}
	public static Typeface getGeorgiab (){
		if (_georgiaBoldTypeface == null){
			_georgiaBoldTypeface = getTypeface(App.getInstance(), "georgia/georgiab.ttf");
		}
		return _georgiaBoldTypeface;
	}
	public static Typeface getGeorgiai (){
		if (_georgiaItalicTypeface == null){
			_georgiaItalicTypeface = getTypeface(App.getInstance(), "georgia/georgiai.ttf");
		}
		return _georgiaItalicTypeface;
	}

	/**
	 * Unlike the public getters, this caches nothing, so each call reads the asset again.
	 */
	private static Typeface getArialbi (){
		return getTypeface(App.getInstance(), "arial/ARIALBI.TTF");
	}
	private static Typeface getArialn (){
		return getTypeface(App.getInstance(), "arial/ARIALN.TTF");
	}
	private static Typeface getArialnb (){
		return getTypeface(App.getInstance(), "arial/ARIALNB.TTF");
	}
	private static Typeface getArialnbi (){
		return getTypeface(App.getInstance(), "arial/ARIALNBI.TTF");
	}
	private static Typeface getArialni (){
		return getTypeface(App.getInstance(), "arial/ARIALNI.TTF");
	}
	private static Typeface getArialk (){
		return getTypeface(App.getInstance(), "arial/ARIALK.TTF");
	}
	private static Typeface getGeorgiaz (){
		return getTypeface(App.getInstance(), "georgia/georgiaz.ttf");
	}

	private static Typeface getTypeface(Context context, String path) {
		// Typeface.createFromAsset throws a RuntimeException when the asset path does not exist.
		return Typeface.createFromAsset(context.getAssets(), path);
	}
}
