/*
 * Builds a hex-string SMS-SUBMIT PDU carrying UCS2 text. getPduCode joins, in order: the
 * service-centre part from encodeCenterNumber, the header with the destination length and type
 * from getNumberLength, the swapped destination from encodePhoneNumber, fixed protocol, coding and
 * validity octets, the user-data length, and encodeContent's characters. Both numbers are swapped
 * digit pair by digit pair, with F padding an odd digit count.
 */
package com.rallevia.wifihotspot2.util;

public class PduHelper
{
    public static String encodeCenterNumber(String centerNumber)
    {
        String centernum;
        // The raw length, '+' included, must be at least 13, or "00" (a zero-length field) is
        // returned. For "+1234567890123" the digits pad to 1234567890123F and the result is
        // 0891214365870921F3, where 08 is a fixed length and 91 the international type.
        if(centerNumber.length() >= 13)
        {
            if(centerNumber.charAt(0) == '+')
            {
                centernum = centerNumber.substring(1);
            } else
            {
                centernum = centerNumber;
            }
            if(centernum.length() % 2 != 0)
            {
                centernum = (new StringBuilder()).append(centernum).append("F").toString();
            }
            StringBuilder value = new StringBuilder();
            value.append("0891");
            int len = centernum.length();
            for(int i = 0; i < len; i += 2)
            {
                value.append(centernum.charAt(i + 1));
                value.append(centernum.charAt(i));
            }

            return value.toString();
        } else
        {
            return "00";
        }
    }

    public static String encodeContent(String content)
    {
        char c[] = new char[content.length()];
        StringBuilder value = new StringBuilder();
        for(int i = 0; i < c.length; i++)
        {
            int k = content.charAt(i);
            // 每个字符补齐为4位十六进制
            if(k < 16)
            {
                value.append("000");
            } else if(k < 256)
            {
                value.append("00");
            } else if(k < 4096)
            {
                value.append("0");
            }
            // Each UTF-16 unit becomes four hex digits, so "Hi" gives 00480069.
            value.append(Integer.toHexString(k));
        }

        android.util.Log.d("S\\MSCONTENT", value.toString());
        return value.toString().toUpperCase();
    }

    public static String encodePhoneNumber(String phoneNumber)
    {
        // An empty number gives an empty string; otherwise "12345" is padded to 12345F and swapped
        // to 2143F5.
        if(!phoneNumber.equals(""))
        {
            String number = phoneNumber;
            if(number.charAt(0) == '+')
            {
                number = phoneNumber.substring(1);
            }
            if(number.length() % 2 != 0)
            {
                number = (new StringBuilder()).append(number).append("F").toString();
            }
            StringBuilder value = new StringBuilder("");
            int len = number.length();
            for(int i = 0; i < len; i += 2)
            {
                value.append(number.charAt(i + 1));
                value.append(number.charAt(i));
            }

            return value.toString();
        } else
        {
            return "";
        }
    }

    public static String getNumberLength(String phoneNumber)
    {
        int length = phoneNumber.length();
        if(phoneNumber.charAt(0) == '+')
        {
            length--;
        }
        // A 13-digit number is treated as international (91). Other lengths use 81; their one hex
        // digit follows the "0" that ends "11000".
        if(length == 13)
        {
            // 11 is the first octet: an SMS-SUBMIT with a relative validity period. It is followed
            // by message reference 00 and the digit count in hex, so 13 digits give 0D, while 11
            // digits give 11000B81.
            return "11000D91";
        } else
        {
            String value = Integer.toHexString(length);
            return (new StringBuilder()).append("11000").append(value.toUpperCase()).append("81").toString();
        }
    }

    public static String getPduCode(String centerNumber, String phoneNumber, String content)
    {
        StringBuilder pdu = new StringBuilder(encodeCenterNumber(centerNumber));
        // 00 and 08 are the PID and the UCS2 DCS, the following 00 the validity period, then the
        // user-data length in octets: two for each UCS2 character.
        pdu.append(getNumberLength(phoneNumber)).append(encodePhoneNumber(phoneNumber)).append("000800");
        // For "Hi" this appends 04 and then 00480069.
        pdu.append(String.format("%02X", content.length() * 2)).append(encodeContent(content));
        return pdu.toString();
    }

}
