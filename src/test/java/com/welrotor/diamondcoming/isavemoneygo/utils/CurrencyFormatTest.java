/*
 * Checks CurrencyFormat with locales from CCurrency. en_US gives "$1,234.50", and formatWithSign
 * adds "+" or "-" but no sign on zero. de_DE uses a dot for thousands, a comma for decimals and a
 * no-break space before "€".
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrencyFormatTest {

    @Test
    public void amountsUseTheCurrencyOfTheStoredLocaleAndSignWhenAsked() {
        Locale us = CCurrency.getCurrencyCode("en_US");
        assertEquals("$1,234.50", CurrencyFormat.format(1234.5, us));
        assertEquals("+$12.00", CurrencyFormat.formatWithSign(12, us));
        assertEquals("-$12.00", CurrencyFormat.formatWithSign(-12, us));
        assertEquals("$0.00", CurrencyFormat.formatWithSign(0, us));
        assertEquals("1.234,50\u00a0€", CurrencyFormat.format(1234.5, CCurrency.getCurrencyCode("de_DE")));
    }
}
