/*
 * Holds the app's fixed table of supported speech languages and offers it to callers in two ways.
 * One is as a shared list. The other is as a themed picker dialog. A static initialiser fills the
 * table once, when the class is first used, so both methods always see the same entries in the
 * same order. The dialog shows one row per entry, through a LanguageAdapter built over that list,
 * and passes the user's choice to the supplied click listener.
 */
package com.dravalin.vbookz_pdf.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dravalin.vbookz_pdf.R;
import com.dravalin.vbookz_pdf.data.adapter.LanguageAdapter;
import com.dravalin.vbookz_pdf.data.model.Language;

import java.util.ArrayList;
import java.util.List;

public class AppManager {
	private static final String LOG_TAG = AppManager.class.getSimpleName();
	/**
	 * One list for the whole process, shared by getLanguages and showLanguageDialog; its order is
	 * the order the picker shows.
	 */
	private static List<Language> languages = null;
	static {
		languages = new ArrayList<Language>(10);
		// Each entry gives, in constructor order: the EPUB code, the Acapela code, the pack
		// download URL, the product id, the minimum and maximum pack versions, the name and flag
		// resources, and then the male and female voice pack names. Language equality and hashing
		// use only the product id, so every entry keeps a distinct one.
		languages.add(new Language(
				"en",
				"en_US",
				"https://langpacks.example/acapela_speech_android_1.301/US_Male.zip",
				"vbookz.pdf.lang.english_us",
				"1.0",
				"1.9",
				R.string.en_US,
				R.drawable.en_us_flag,
				"Ryan",
				"Heather"
				));
		languages.add(new Language(
				"en",
				"en_GB",
				"https://langpacks.example/acapela_speech_android_1.301/British.zip",
				"vbookz.pdf.lang.english_uk",
				"1.0",
				"1.9",
				R.string.en_GB,
				R.drawable.en_gb_flag,
				"Graham",
				"Rachel"
				));
		// Where a language has a single voice, as here, the same name fills both the male and the
		// female slot.
		languages.add(new Language(
				"cs",
				"cs_CZ",
				"https://langpacks.example/acapela_speech_android_1.301/Czech.zip",
				"vbookz.pdf.lang.czech",
				"1.0",
				"1.9",
				R.string.cs_CZ,
				R.drawable.cs_cz_flag,
				"Eliska",
				"Eliska"
				));
		languages.add(new Language(
				"da",
				"da_DK",
				"https://langpacks.example/acapela_speech_android_1.301/Danish.zip",
				"vbookz.pdf.lang.danish",
				"1.0",
				"1.9",
				R.string.da_DK,
				R.drawable.da_dk_flag,
				"Mette",
				"Mette"
				));
		languages.add(new Language(
				"nl",
				"nl_NL",
				"https://langpacks.example/acapela_speech_android_1.301/Dutch.zip",
				"vbookz.pdf.lang.dutch",
				"1.0",
				"1.9",
				R.string.nl_NL,
				R.drawable.nl_nl_flag,
				"Max",
				"Femke"
				));
		languages.add(new Language(
				"fi",
				"fi_FI",
				"https://langpacks.example/acapela_speech_android_1.301/Finnish.zip",
				"vbookz.pdf.lang.finnish",
				"1.0",
				"1.9",
				R.string.fi_FI,
				R.drawable.fi_fi_flag,
				"Sanna",
				"Sanna"
				));
		languages.add(new Language(
				"fr",
				"fr_FR",
				"https://langpacks.example/acapela_speech_android_1.301/French.zip",
				"vbookz.pdf.lang.french",
				"1.0",
				"1.9",
				R.string.fr_FR,
				R.drawable.fr_fr_flag,
				"Bruno",
				"Alice"
				));
		languages.add(new Language(
				"de",
				"de_DE",
				"https://langpacks.example/acapela_speech_android_1.301/German.zip",
				"vbookz.pdf.lang.german",
				"1.0",
				"1.9",
				R.string.de_DE,
				R.drawable.de_de_flag,
				"Klaus",
				"Julia"
				));
		languages.add(new Language(
				"el",
				"el_GR",
				"https://langpacks.example/acapela_speech_android_1.301/Greek.zip",
				"vbookz.pdf.lang.greek",
				"1.0",
				"1.9",
				R.string.el_GR,
				R.drawable.el_gr_flag,
				"Dimitris",
				"Dimitris"
				));		
		languages.add(new Language(
				"it",
				"it_IT",
				"https://langpacks.example/acapela_speech_android_1.301/Italian.zip",
				"vbookz.pdf.lang.italian",
				"1.0",
				"1.9",
				R.string.it_IT,
				R.drawable.it_it_flag,
				"Vittorio",
				"Chiara"
				));
		// The EPUB code "no" differs from the "nb" prefix of the Acapela code, so the two codes
		// are not derivable from each other.
		languages.add(new Language(
				"no",
				"nb_NO",
				"https://langpacks.example/acapela_speech_android_1.301/Norwegian.zip",
				"vbookz.pdf.lang.norwegian",
				"1.0",
				"1.9",
				R.string.nb_NO,
				R.drawable.nb_no_flag,
				"Olav",
				"Kari"
				));
		languages.add(new Language(
				"pl",
				"pl_PL",
				"https://langpacks.example/acapela_speech_android_1.301/Polish.zip",
				"vbookz.pdf.lang.polish",
				"1.0",
				"1.9",
				R.string.pl_PL,
				R.drawable.pl_pl_flag,
				"Ania",
				"Ania"
				));
		languages.add(new Language(
				"pt",
				"pt_PT",
				"https://langpacks.example/acapela_speech_android_1.301/Portuguese.zip",
				"vbookz.pdf.lang.portuguese",
				"1.0",
				"1.9",
				R.string.pt_PT,
				R.drawable.pt_pt_flag,
				"Celia",
				"Celia"
				));
		// The EPUB code here is "br", while the Acapela code keeps the "pt" prefix shared with the
		// Portugal entry above.
		languages.add(new Language(
				"br",
				"pt_BR",
				"https://langpacks.example/acapela_speech_android_1.301/Brazilian.zip",
				"vbookz.pdf.lang.brazilian",
				"1.0",
				"1.9",
				R.string.pt_BR,
				R.drawable.pt_br_flag,
				"Marcia",
				"Marcia"
				));
		languages.add(new Language(
				"ru",
				"ru_RU",
				"https://langpacks.example/acapela_speech_android_1.301/Russian.zip",
				"vbookz.pdf.lang.russian",
				"1.0",
				"1.9",
				R.string.ru_RU,
				R.drawable.ru_ru_flag,
				"Alyona",
				"Alyona"
				));
		languages.add(new Language(
				"es",
				"es_ES",
				"https://langpacks.example/acapela_speech_android_1.301/Spanish.zip",
				"vbookz.pdf.lang.spanish",
				"1.0",
				"1.9",
				R.string.es_ES,
				R.drawable.es_es_flag,
				"Antonio",
				"Maria"
				));
		languages.add(new Language(
				"sv",
				"sv_SE",
				"https://langpacks.example/acapela_speech_android_1.301/Swedish.zip",
				"vbookz.pdf.lang.swedish",
				"1.0",
				"1.9",
				R.string.sv_SE,
				R.drawable.sv_se_flag,
				"Erik",
				"Elin"
				));
	}
	/**
	 * Get list of languages supported by the application
	 * 
	 * @return list of languages supported by the application
	 */
	public static List<Language> getLanguages() {
		// Returns the live static list itself, not a copy. Changes a caller makes to it also
		// change what the dialog shows.
		return languages;
	}
	/**
	 * Show a dialog with the list of possible languages
	 * 
	 * @param context
	 * 		Context, which will use this dialog
	 * @param callback
	 * 		Callback to be called, when the user has made selection
	 */
	public static void showLanguageDialog(Context context, DialogInterface.OnClickListener callback) {
		AlertDialog.Builder dialogBuilder = null;		
		// The constructor that takes a theme is not present on every platform level. Where it is
		// missing, NoSuchMethodError is caught and an unthemed builder is used instead.
		try {
			dialogBuilder = new AlertDialog.Builder(context, R.style.LoadingBooksStyledDialog);
		} catch (NoSuchMethodError e) {
			dialogBuilder = new AlertDialog.Builder(context);
		}
		dialogBuilder.setTitle("Choose Language");
		// The adapter is built over the same static list, so the index the callback receives is
		// the position of the chosen row in the list from getLanguages.
		dialogBuilder.setAdapter(new LanguageAdapter(context, languages), callback);
		dialogBuilder.show();
	}
}
