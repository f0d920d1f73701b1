package com.rallevia.wifihotspot2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** The conversions and date rules that flow display and the monthly statistics window rest on. */
public class CommonMethodsTest {

	@Test
	public void fluxUnitConvertPicksTheUnitAndRounds() {
		assertEquals("0B", CommonMethods.fluxUnitConvert(0));
		assertEquals("1023B", CommonMethods.fluxUnitConvert(1023));
		assertEquals("1.5KB", CommonMethods.fluxUnitConvert(1536));
		assertEquals("1.0MB", CommonMethods.fluxUnitConvert(1024 * 1024));
		assertEquals("1.25GB", CommonMethods.fluxUnitConvert(1342177280L));
		// what RolateButtonView and GetDetectInfo show from a FlowData value
		assertEquals("1.5", CommonMethods.delEndZeroAndDot("1.50"));
		assertEquals("2", CommonMethods.delEndZeroAndDot("2.0"));
		assertEquals("100", CommonMethods.delEndZeroAndDot("100"));
		assertEquals("01时02分05秒", CommonMethods.secToTime(3725));
	}

	@Test
	public void dateArithmeticMixesTimesAndDays() {
		// fluxStatisticsClean compares a "yyyy-MM-dd HH:mm:ss" time with saved yyyyMMdd days
		String now = "2023-12-15 08:30:00";
		assertEquals("20231215", CommonMethods.getYearMonthDay(now));
		assertTrue(CommonMethods.compareTimeYearMonthDay(now, "20240101") < 0);
		assertEquals(0, CommonMethods.compareTimeYearMonthDay(now, "20231215"));
		assertTrue(CommonMethods.compareTimeYearMonthDay(now, "20231201") > 0);
		assertEquals("20231201", CommonMethods.replaceDayOfTime(CommonMethods.getYearMonthDay(now), "01"));
		assertEquals(2023, CommonMethods.getYear(now));
		assertEquals(12, CommonMethods.getMonth("20231201"));
		assertEquals(19, CommonMethods.getPhoneTime().length());
	}

	@Test
	public void netTimeIsTheServersDateOrNull() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("wifihotspot.server", "http://127.0.0.1:" + server.getLocalPort());
		Thread answer = new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					while (!in.readLine().isEmpty()) {
					}
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nDate: Tue, 01 Jan 2030 00:00:00 GMT\r\n"
							+ "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
					s.close();
				} catch (IOException e) {
				}
			}
		};
		answer.start();
		String time = CommonMethods.GetCurrentNetTime();
		answer.join();
		server.close();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		assertEquals(f.format(new Date(1893456000000L)), time);
		// nothing listens there any more
		assertNull(CommonMethods.GetCurrentNetTime());
	}
}
