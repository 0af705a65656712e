/*
 * Loads a word list for each of EN, NL and DE from the assets, once per process, taking each
 * trimmed non-empty line as a word. It also keeps a second list per language with only the words
 * of up to eight characters. A list that cannot be read is logged and stored as read so far,
 * possibly empty, instead of throwing. Both maps are built in locals and assigned at the end, with
 * words last, so the early return needs both to be in place.
 */
package com.pritatro.wordfillfree.helpers;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Word lists per language (EN, NL, DE), read once from the assets wordlist_en.txt and so on, one
 * word a line.
 */
public class WordDictionaryManager {

	private static final String[] LANGUAGES = { "EN", "NL", "DE" };
	/**
	 * The 13x8 title grid cannot take longer words.
	 */
	private static final int SMALL_WORD_MAX_LENGTH = 8;

	private static Map<String, List<String>> words = null;
	private static Map<String, List<String>> smallWords = null;

	public static synchronized void Initialize(AssetManager assets) {
		if (words != null)
			return;

		Map<String, List<String>> allWords = new HashMap<String, List<String>>();
		Map<String, List<String>> shortWords = new HashMap<String, List<String>>();
		for (String language : LANGUAGES) {
			List<String> list = new ArrayList<String>();
			List<String> smallList = new ArrayList<String>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						assets.open("wordlist_" + language.toLowerCase() + ".txt"), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0)
						continue;
					list.add(line);
					if (line.length() <= SMALL_WORD_MAX_LENGTH)
						smallList.add(line);
				}
				reader.close();
			} catch (IOException e) {
				// The failing language still gets its two lists below.
				Log.d("WordDictionaryManager", "Cannot read word list " + language + ": " + e.getMessage());
			}
			allWords.put(language, list);
			shortWords.put(language, smallList);
		}
		smallWords = shortWords;
		words = allWords;
	}

	/**
	 * Before Initialize, words is null and this call throws; a language outside LANGUAGES gives
	 * null.
	 */
	public static List<String> GetWords(String language) {
		return words.get(language);
	}

	public static List<String> GetSmallWords(String language) {
		return smallWords.get(language);
	}
}
