/*
 * Builds six Page descriptions once, in a fixed order. The constructor first converts two
 * dimension resources into header text sizes and then runs the per-page builders. Each builder
 * fills a new Page with resource IDs, colours, optional inline HTML box text and an ordered list
 * of image drawables, then appends it. The list is complete as soon as construction returns, and
 * getPages hands it out as is.
 */
package com.obrelix.eb.model;

import android.content.Context;
import android.text.Html;

import com.obrelix.eb.R;

import java.util.ArrayList;

public class PageStore {


	/**
	 * Index i holds the page whose number is i + 1, because the builders append in that order.
	 */
	private ArrayList<Page> pages;
	private Context mContext;
	
	/**
	 * Header text sizes in density-independent units, shared by the builders: pages 3 and 6 use
	 * HEADLINESIZE2, the rest HEADLINESIZE1.
	 */
	private int HEADLINESIZE1;
	private int HEADLINESIZE2;

	/**
	 * Package-private, so only code in the model package can create a store. The sizes must be
	 * computed before initPages because every builder copies one of them into its page. Calling
	 * initPages first would leave headerTextSize at 0.
	 */
	PageStore(Context parentContext) {
		this.pages = new ArrayList<Page>();
		mContext = parentContext;
		// getDimension returns pixels, and dividing by the screen density turns that back into
		// density-independent units, truncated by the int cast. For example, 37 px on a screen of
		// density 1.5 gives 24.67, which is stored as 24.
		HEADLINESIZE1 = (int)(mContext.getResources().getDimension(R.dimen.base_text_size) / mContext.getResources().getDisplayMetrics().density);
		HEADLINESIZE2 = (int)(mContext.getResources().getDimension(R.dimen.base_text_size4) / mContext.getResources().getDisplayMetrics().density);
		
		initPages();
	}

	/**
	 * Returns the internal list itself, not a copy, so a caller that adds, removes or edits pages
	 * changes what every other caller sees.
	 */
	public ArrayList<Page> getPages() {
		return this.pages;
	}
	

	
	/**
	 * Call order sets list order. Reordering these calls would shift which Page sits at which
	 * index while its number field stays the same.
	 */
	private void initPages(){
		initPage01();
		initPage02();
		initPage03();
		initPage04();
		initPage05();
		initPage06();
	}
	


	/**
	 * Page 1 is one of two pages with a fact box, filling the number, text and colour fields that
	 * other pages leave at 0.
	 */
	private void initPage01() {
		Page page = new Page();

		page.name = "Page1";
		page.number = 1;
		page.titleResource = R.string.tab_p1_title;
		page.imageResource = R.drawable.img_tab_p1_pic_title_blank;
		page.menuResource = R.drawable.img_tab_p1_pic_title_navscrollaplus;
		page.backgroundResource = R.drawable.page1_background_image;
		// Explicitly true, the same as the field's default; pages 2 and 6 are the only ones set to
		// false.
		page.headerLeft = true;
		page.headerSmallTopResource = R.string.tab_p1_scroll_head_small_top;
		page.headerSmallBottomResource = R.string.tab_p1_scroll_head_small_bottom;
		page.headerTopResource = R.string.tab_p1_scroll_head_sub;
		page.headerBottomResource = R.string.tab_p1_scroll_head;
		page.factNumberResource = R.string.tab_p1_scroll_box_factbox_numbers;
		page.factTextResource = R.string.tab_p1_scroll_box_factbox_text;
		page.boxTitleResource = R.string.tab_p1_scroll_box_title;
		// Pages 1, 3, 4 and 5 pair this same string resource with inline boxText. Pages 2 and 6
		// set their own box text resource and leave boxText null.
		page.boxTextResource = R.string.text_free;
		// Html.fromHtml treats the embedded newlines and indentation as ordinary whitespace.
		// Paragraph breaks therefore come only from the br tags, and headings only from the b
		// tags, which become bold spans.
		page.boxText = Html.fromHtml("Muster+Partner ist ein international f\u00fchrender Anbieter von Messger\u00e4ten, Dienstleistungen und\n    L\u00f6sungen f\u00fcr die industrielle Verfahrenstechnik. Auch wenn bei uns weltweit inzwischen \u00fcber\n    13.000 Menschen arbeiten, sind wir ein Familienunternehmen geblieben.\n    <br/><br/><b>Dauerhafte Werte.</b> Wir wissen: Unseren Erfolg als Unternehmen verdanken wir dem K\u00f6nnen und\n    dem Einsatz unserer Mitarbeitenden. Ein faires Miteinander, gemeinsame Werte und Ziele bilden\n    hierf\u00fcr die Grundlage. Und das seit der Gr\u00fcndung 1953.\n    <br/><br/><b>Denken \u00fcber den Tag hinaus.</b> Nicht kurzfristiger Erfolg und schneller Gewinn stehen f\u00fcr\n    uns im Vordergrund, sondern langfristiges Wachstum und nachhaltige Wertentwicklung. Schlie\u00dflich\n    schauen wir nicht auf die n\u00e4chsten Quartalszahlen, sondern haben die n\u00e4chste Generation im\n    Blick.");

		// Each index equals the current list size, so these calls append in order; an index past
		// the end would throw IndexOutOfBoundsException.
		page.imagePages.add(0, R.drawable.img_tab_p1_pic_title_01);
		page.imagePages.add(1, R.drawable.img_tab_p1_pic_title_02);
		
		page.headerTopColorResource = R.color.uta_blue;
		page.headerBottomColorResource = R.color.uta_grey;
		page.factBoxColorResource = R.color.uta_lightgrey;
		
		// Copies the size computed in the constructor, a density-independent value rather than
		// pixels.
		page.headerTextSize = HEADLINESIZE1;
		page.isArrowWhite = false;

		// Appended last, after every field is set, so the page enters the list fully built.
		pages.add(page);
	}
	
	/**
	 * Page 2 places the header on the right and adds a plus sign as extra header text. It has no
	 * fact box and carries four images instead of two.
	 */
	private void initPage02() {
		Page page = new Page();

		page.name = "Page2";
		page.number = 2;
		page.titleResource = R.string.tab_p2_title;
		page.imageResource = R.drawable.img_tab_p2_pic_title_blank;
		page.menuResource = R.drawable.img_tab_p2_pic_title_navscrolldplus;
		page.backgroundResource = R.drawable.page2_background_image;
		page.headerLeft = false;
		page.headerSmallTopResource = R.string.tab_p2_scroll_head_small_top;
		page.headerSmallBottomResource = R.string.tab_p2_scroll_head_small_bottom;
		page.headerTopResource = R.string.tab_p2_scroll_head_sub;
		page.headerBottomResource = R.string.tab_p2_scroll_head;
		page.headerPlusText = "+";
		
		page.boxTitleResource = R.string.tab_p2_scroll_box_title;
		// Box text comes only from this resource; boxText stays null here.
		page.boxTextResource = R.string.tab_p2_scroll_box_text;

		page.imagePages.add(0, R.drawable.img_tab_p2_pic_title_01);
		page.imagePages.add(1, R.drawable.img_tab_p2_pic_title_02);
		page.imagePages.add(2, R.drawable.img_tab_p2_pic_title_03);
		page.imagePages.add(3, R.drawable.img_tab_p2_pic_title_04);
		
		page.headerTopColorResource = R.color.uta_blue_light;
		page.headerBottomColorResource = R.color.uta_darkgrey;
		
		page.headerTextSize = HEADLINESIZE1;
		page.isArrowWhite = false;
			

		pages.add(page);
	}
	
	/**
	 * Page 3 uses the second header size and, like pages 2, 5 and 6, has no fact box.
	 */
	private void initPage03() {
		Page page = new Page();
	
		page.name = "Page3";
		page.number = 3;
		page.titleResource = R.string.tab_p3_title;
		page.imageResource = R.drawable.img_tab_p3_pic_title_blank;
		page.menuResource = R.drawable.img_tab_p3_pic_title_navscrolldplus;
		page.backgroundResource = R.drawable.page3_background_image;
		page.headerLeft = true;
		page.headerSmallTopResource = R.string.tab_p3_scroll_head_small_top;
		page.headerSmallBottomResource = R.string.tab_p3_scroll_head_small_bottom;
		page.headerTopResource = R.string.tab_p3_scroll_head_sub;
		page.headerBottomResource = R.string.tab_p3_scroll_head;
		
		page.boxTitleResource = R.string.tab_p3_scroll_box_title;
		page.boxTextResource = R.string.text_free;
		page.boxText = Html.fromHtml("Als Familienunternehmen pflegen wir ein besonders freundliches Miteinander. Das werden Sie bei\n    uns Tag f\u00fcr Tag sp\u00fcren: am motivierenden Arbeitsklima, an Ihrem pers\u00f6nlichen Freiraum und an\n    vielen attraktiven Zusatzleistungen.\n    <br/><br/><b>Pers\u00f6nlich.</b> Bei uns erhalten Sie vom ersten Tag Unterst\u00fctzung: Ein pers\u00f6nlicher Pate\n    sowie ein individueller Einarbeitungsplan helfen Ihnen, sich einzuleben. Das famili\u00e4re Klima\n    l\u00e4sst sich dar\u00fcber hinaus im Personalrestaurant, bei Sportangeboten und anderen gemeinsamen\n    Aktivit\u00e4ten erleben.\n    <br/><br/><b>Innovativ.</b> Wir arbeiten in einem Umfeld, in dem Kreativit\u00e4t kein leeres Wort ist. Mehr\n    als 40 Prozent des Umsatzes werden mit Produkten gemacht, die nicht \u00e4lter als drei Jahre sind.\n    Und jedes Jahr vergeben wir zahlreiche Preise f\u00fcr herausragende Leistungen, z.B. f\u00fcr innovative\n    Erfindungen.\n    <br/><br/><b>Wertvoll.</b> Unseren Besch\u00e4ftigten bieten wir eine gerechte Entlohnung sowie\n    \u00fcberdurchschnittliche Sozialleistungen und legen gro\u00dfen Wert auf eine Work-Life-Balance. Ein\n    Beispiel daf\u00fcr sind flexible Arbeitszeitregelungen, die auch zur Vereinbarkeit von Familie und\n    Beruf beitragen.");

		page.imagePages.add(0, R.drawable.img_tab_p3_pic_title_01);
		page.imagePages.add(1, R.drawable.img_tab_p3_pic_title_02);
		
		page.headerTopColorResource = R.color.uta_darkgreen_light;
		page.headerBottomColorResource = R.color.uta_darkgreen;
		
		page.headerTextSize = HEADLINESIZE2;
		page.isArrowWhite = false;

		pages.add(page);
	}
	
	/**
	 * Page 4 is the second page with a fact box, tinted with its own colour.
	 */
	private void initPage04() {
		Page page = new Page();
	
		page.name = "Page4";
		page.number = 4;
		page.titleResource = R.string.tab_p4_title;
		page.imageResource = R.drawable.img_tab_p4_pic_title_blank;
		page.menuResource = R.drawable.img_tab_p4_pic_title_navscrolldplus;
		page.backgroundResource = R.drawable.page4_background_image;
		page.headerLeft = true;
		page.headerSmallTopResource = R.string.tab_p4_scroll_head_small_top;
		page.headerSmallBottomResource = R.string.tab_p4_scroll_head_small_bottom;
		page.headerTopResource = R.string.tab_p4_scroll_head_sub;
		page.headerBottomResource = R.string.tab_p4_scroll_head;
		
		page.boxTitleResource = R.string.tab_p4_scroll_box_title;
		
		page.boxTextResource = R.string.text_free;
		
		page.factNumberResource = R.string.tab_p4_scroll_box_factbox_numbers;
		page.factTextResource = R.string.tab_p4_scroll_box_factbox_text;

		page.boxText = Html.fromHtml("Ob Forschung und Entwicklung, Produktion, Logistik, Verwaltung, IT, Marketing, Vertrieb,\n    Personalmanagement, Kundenservice oder Controlling \u2013 als ein Marktf\u00fchrer f\u00fcr Prozessmesstechnik\n    bietet Ihnen Muster+Partner vielf\u00e4ltige Einsatzgebiete mit abwechslungsreichen Aufgaben in einem\n    internationalen Umfeld.\n    <br/><br/><b>Freiheit und Weiterbildung.</b> In unseren flachen Hierarchien tragen Mitarbeitende viel\n    Verantwortung und genie\u00dfen gro\u00dfe Freiheit. Wir vertrauen auf qualifizierte, hoch motivierte\n    Besch\u00e4ftigte, die wir durch ein breites Angebot an Aus- und Weiterbildung f\u00f6rdern.");

		page.imagePages.add(0, R.drawable.img_tab_p4_pic_title_01);
		page.imagePages.add(1, R.drawable.img_tab_p4_pic_title_02);
		
		page.headerTopColorResource = R.color.uta_blue_dark;
		page.headerBottomColorResource = R.color.uta_blue_darkest;
		page.factBoxColorResource = R.color.uta_lilagrey;
		
		page.headerTextSize = HEADLINESIZE1;
		page.isArrowWhite = false;

		pages.add(page);
	}
	
	/**
	 * Page 5 is the only page whose arrow flag is true.
	 */
	private void initPage05() {
		Page page = new Page();
	
		page.name = "Page5";
		page.number = 5;
		page.titleResource = R.string.tab_p5_title;
		page.imageResource = R.drawable.img_tab_p5_pic_title_blank;
		page.menuResource = R.drawable.img_tab_p5_pic_title_navscrolldplus;
		page.backgroundResource = R.drawable.page5_background_image;
		page.headerLeft = true;
		page.headerSmallTopResource = R.string.tab_p5_scroll_head_small_top;
		page.headerSmallBottomResource = R.string.tab_p5_scroll_head_small_bottom;
		page.headerTopResource = R.string.tab_p5_scroll_head_sub;
		page.headerBottomResource = R.string.tab_p5_scroll_head;
		
		page.boxTitleResource = R.string.tab_p5_scroll_box_title;
		
		page.boxTextResource = R.string.text_free;
		page.boxText = Html.fromHtml("Erst dienen \u2013 dann verdienen: Dieser Leitsatz des Firmengr\u00fcnders pr\u00e4gt unser Unternehmen bis\n    heute. Deshalb sind wir stets nahe bei unseren Kunden mit unserem weltweiten Netzwerk aus\n    Product Centern und Sales Centern f\u00fcr Produktion und Vertrieb.\n    <br/><br/><b>Weltweit gut aufgestellt.</b> Unsere Product Center b\u00fcndeln das Know-how auf dem Gebiet von\n    Forschung und Entwicklung, Produktmanagement und Marketing, Produktion und Logistik. Dort\n    fertigen wir auch Kernkomponenten unserer Ger\u00e4te f\u00fcr unsere weltweite Produktion.\n    <br/><br/><b>Nahe beim Kunden.</b> Unsere Sales Center sind L\u00e4ndergesellschaften, zust\u00e4ndig f\u00fcr Vertrieb,\n    Marketing und Service in ihrem Gebiet. Sie k\u00fcmmern sich um Kunden, die sie in aller Regel gut\n    kennen und zu denen sie \u00fcber Jahre ein vertrauensvolles Verh\u00e4ltnis aufbauen.");
		
		page.imagePages.add(0, R.drawable.img_tab_p5_pic_title_01);
		page.imagePages.add(1, R.drawable.img_tab_p5_pic_title_02);
		
		page.headerTopColorResource = R.color.uta_green;
		page.headerBottomColorResource = R.color.uta_green_dark;
		
		page.headerTextSize = HEADLINESIZE1;
		page.isArrowWhite = true;

		pages.add(page);
	}
	
	/**
	 * Page 6 mirrors page 2's right-hand header, but with a minus sign. It leaves both small
	 * header resources at 0 because it never sets them.
	 */
	private void initPage06() {
		Page page = new Page();

		page.name = "Page6";
		page.number = 6;
		page.titleResource = R.string.tab_p6_title;
		page.imageResource = R.drawable.img_tab_p6_pic_title_blank;
		page.menuResource = R.drawable.img_tab_p6_pic_title_navscrollaminus;
		page.backgroundResource = R.drawable.page6_background_image;
		page.headerLeft = false;


		page.headerTopResource = R.string.tab_p6_scroll_head_sub;
		page.headerBottomResource = R.string.tab_p6_scroll_head;
		page.headerPlusText = "-";
		
		page.boxTitleResource = R.string.tab_p6_scroll_box_title;
		page.boxTextResource = R.string.tab_p6_scroll_box_text;

		page.imagePages.add(0, R.drawable.img_tab_p6_pic_title_01);
		page.imagePages.add(1, R.drawable.img_tab_p6_pic_title_02);
		
		page.headerTopColorResource = R.color.uta_cyan;
		page.headerBottomColorResource = R.color.uta_cyan_dark;
		
		page.headerTextSize = HEADLINESIZE2;
		page.isArrowWhite = false;
			

		pages.add(page);
	}
}
