package com.evvotor.android.analytics;

/**
 * Latin transliteration of Russian text, for path names in logs. Other characters are kept.
 */
public class TranslitUtils {

    private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    private static final String[] LATIN = {
            "a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p",
            "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya"};

    public static String transliterate(String text)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int index = CYRILLIC.indexOf(Character.toLowerCase(ch));
            if (index < 0) {
                result.append(ch);
            } else if (Character.isUpperCase(ch) && !LATIN[index].isEmpty()) {
                // "Щ" becomes "Shch": only the first Latin letter is upper case.
                result.append(Character.toUpperCase(LATIN[index].charAt(0)))
                        .append(LATIN[index].substring(1));
            } else {
                result.append(LATIN[index]);
            }
        }
        return result.toString();
    }
}
