/*
 * Plain data holder for one content page: string, drawable and colour resource IDs, inline box
 * text, header layout flags and an ordered list of image drawables, all set directly by PageStore.
 */
package com.obrelix.eb.model;

import android.text.Spanned;

import java.util.ArrayList;

public class Page {
	
	public String name;
	public int number;
	public int titleResource;
	public int imageResource;
	public int menuResource;
	public int backgroundResource;
	public boolean headerLeft = true;
	public int headerSmallTopResource;
	public int headerSmallBottomResource;
	public int headerTopResource;
	public int headerBottomResource;
	public String headerPlusText;
	/**
	 * Pages without a fact box leave these at 0.
	 */
	public int factNumberResource = 0;
	public int factTextResource = 0;
	public int boxTitleResource;
	public int boxTextResource;
	public Spanned boxText;
	public ArrayList<Integer> imagePages = new ArrayList<Integer>();
	
	public int headerTopColorResource;
	public int headerBottomColorResource;
	public int factBoxColorResource = 0;
	
	public int headerTextSize;
	public boolean isArrowWhite;
}
