/*
 * Reformats a phone-number field as the user types. After each edit it strips every non-digit,
 * keeps at most ten digits and rewrites the text grouped with spaces and a dash. Only
 * afterTextChanged does any work; the replace it makes fires afterTextChanged again, and
 * mFormatting turns that call into a no-op. Text holding any letter is left untouched.
 */
package com.evvotor.android.authentication;

import android.text.Editable;
import android.text.TextWatcher;

public class PhoneNumberFormatter implements TextWatcher {

    private boolean mFormatting; // this is a flag which prevents the stack overflow.

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Make sure to ignore calls to afterTextChanged caused by the work done below
        if (!mFormatting && !isStringHasCharacter(s)) {
            mFormatting = true;
            formatNumber(s);
            mFormatting = false;
        }
    }

    /**
     * Stops at the first character that Character.isLetter accepts; an empty Editable gives false,
     * so empty text still goes through formatting.
     */
    private boolean isStringHasCharacter(Editable string) {
        char ch;
        boolean result = false;
        for (int i = 0; i < string.length(); i++) {
            ch = string.charAt(i);
            if (Character.isLetter(ch)) {                            //test symbol
                result = true;                                                            //set result to true if the sequence contains a letter
                break;
            }
        }
        return result;
    }

    private String formatNumber(Editable text) {

        //Delete all not digit character in text field
        for (int i = 0; i < text.length(); ) {
            char ch = text.charAt(i);
            // i advances only when a digit is kept, because delete shifts the next character into
            // position i.
            if (!Character.isDigit(ch))
                text.delete(i, i+1);
            else
                i++;
        }

        // count digits in field's string and get string which contains only digits
        String allDigitString = text.toString();
        int totalDigitCount = allDigitString.length();
        // Longer input is cut to its first ten digits, while totalDigitCount keeps the untrimmed
        // length.
        if (totalDigitCount >= 10)
            allDigitString = allDigitString.substring(0, 10);
        // get the formatted digit string
        StringBuilder formattedString = formattedString(allDigitString,totalDigitCount);
        // Replaces the whole field content in one edit with the grouped digits.
        text.replace(0, text.length(), formattedString.toString());
        return formattedString.toString();
    }

    /**
     * Groups digits as 3, 3, 2 and then the rest, placing each group only while more digits than
     * the group size remain. "1234567890" becomes "123 456-78 90", and "12345" becomes "123 45".
     * "123" stays "123", because the first test needs more than three digits.
     */
    private StringBuilder formattedString(String allDigitString, int totalDigitCount) {
        StringBuilder formattedString = new StringBuilder();
        int alreadyPlacedDigitCount = 0;
        if (totalDigitCount - alreadyPlacedDigitCount > 3 && alreadyPlacedDigitCount == 0) {
            formattedString.append(allDigitString.substring(alreadyPlacedDigitCount, 3) + " ");
            alreadyPlacedDigitCount += 3;
        }
        if (totalDigitCount - alreadyPlacedDigitCount > 3 && alreadyPlacedDigitCount == 3) {
            formattedString.append(allDigitString.substring(alreadyPlacedDigitCount, alreadyPlacedDigitCount + 3) + "-");
            alreadyPlacedDigitCount += 3;
        }
        if (totalDigitCount - alreadyPlacedDigitCount > 2 && alreadyPlacedDigitCount == 6) {
            formattedString.append(allDigitString.substring(alreadyPlacedDigitCount, alreadyPlacedDigitCount + 2) + " ");
            alreadyPlacedDigitCount += 2;
        }
        if (totalDigitCount > alreadyPlacedDigitCount) {
            formattedString.append(allDigitString.substring(alreadyPlacedDigitCount));
        }


        return formattedString;
    }

}
