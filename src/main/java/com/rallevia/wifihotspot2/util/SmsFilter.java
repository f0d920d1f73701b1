/*
 * Loads per-province SMS data for three carriers from bundled XML resources into SmsPacket
 * objects, each holding an array of City entries, and then picks one message string out of a
 * parsed packet. getSmsPacketList chooses the resource from the carrier name and walks it tag by
 * tag. The getSmsContent methods take a packet from that list plus a city index and a SIM class
 * index. City ids equal their array slot and packet ids equal their list position, so the ids can
 * be used directly as indexes.
 */
package com.rallevia.wifihotspot2.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.rallevia.wifihotspot2.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SmsFilter {
	/**
	 * When this is null, getSmsPacketList returns null without touching any resource.
	 */
	private Context context = null;

	public SmsFilter(Context context) {
		this.context = context;
	}

	/**
	 * Returns provinces in document order, or null when the context is null, the carrier name
	 * matches none of the branches, or parsing throws; carrier names compare case-insensitively,
	 * and a null ispName throws NullPointerException outside the try's catches.
	 */
	public List<SmsPacket> getSmsPacketList(String ispName) {
		List<SmsPacket> smsPacket = new ArrayList<SmsPacket>();
		try {
			if (context != null) {
				if (ispName.equalsIgnoreCase("CMCC") || ispName.equalsIgnoreCase("China_Mobile")) {
					XmlResourceParser parser_mobile = context.getResources()
							.getXml(R.xml.sms_data);
					if (parser_mobile != null) {
						// Any event that is not a province start tag is skipped by the next() call
						// at the bottom of this loop.
						while (parser_mobile.getEventType() != XmlPullParser.END_DOCUMENT) {
							if (parser_mobile.getEventType() == XmlPullParser.START_TAG
									&& parser_mobile.getName().equals(
											"province")) {
								// Attribute 0 is read as the province name and attribute 1 as its
								// city count, which falls back to 1 when the attribute is absent.
								String provinceNameMobile = parser_mobile
										.getAttributeValue(0);
								int cityNumber = parser_mobile
										.getAttributeIntValue(1, 1);
								SmsPacket sms = new SmsPacket();
								sms.setProvinceName(provinceNameMobile);
								// A count of zero or less still gets one slot; if a province
								// declares 3 cities but lists 2, slot 2 stays null, and callers
								// indexing it get a NullPointerException.
								City[] citys = new City[cityNumber > 0 ? cityNumber
										: 1];
								// From here cityNumber is the next slot to fill rather than the
								// declared count.
								cityNumber = 0;
								do {
									// Each pass reads two tags, the city start here and, in the
									// loop condition, the tag after it, which for a city element
									// is its end tag; nextTag throws XmlPullParserException on
									// non-whitespace text, landing in the catch below.
									if (parser_mobile.nextTag() == XmlPullParser.START_TAG
											&& parser_mobile.getName().equals(
													"city")) {
										// Slots are filled in document order, and id equals the
										// slot index.
										citys[cityNumber] = new City();
										citys[cityNumber].id = cityNumber;
										citys[cityNumber].city_name = parser_mobile
												.getAttributeValue(0);
										citys[cityNumber].city_code = parser_mobile
												.getAttributeValue(1);
										citys[cityNumber].sim_sz = parser_mobile
												.getAttributeValue(2);
										citys[cityNumber].sim_dg = parser_mobile
												.getAttributeValue(3);
										citys[cityNumber].sim_qq = parser_mobile
												.getAttributeValue(4);
										citys[cityNumber].sim_ll = parser_mobile
												.getAttributeValue(5);
										citys[cityNumber].sim_qt = parser_mobile
												.getAttributeValue(6);

										// Stopping once the last slot is filled keeps a surplus
										// city from indexing past the end; the outer loop then
										// resumes scanning for the next province.
										if (++cityNumber >= citys.length)
											break;
									}
								} while (!(parser_mobile.nextTag() == XmlPullParser.END_TAG && parser_mobile
										.getName().equals("province")));
								sms.setCityData(citys);
								// The id is the list size before adding, so it equals this
								// packet's index in the returned list.
								sms.setId(smsPacket.size());
								smsPacket.add(sms);
							}
							parser_mobile.next();
						}
						return smsPacket;
					}
				} else if (ispName.equalsIgnoreCase("TELECOM")) {
					// Telecom cities keep a single message, attribute 2, in e_surfing.
					XmlResourceParser parser_telecom = context.getResources()
							.getXml(R.xml.telecom_data);
					if (parser_telecom != null) {
						while (parser_telecom.getEventType() != XmlPullParser.END_DOCUMENT) {
							if (parser_telecom.getEventType() == XmlPullParser.START_TAG
									&& parser_telecom.getName().equals(
											"province")) {
								String provinceNameTelecom = parser_telecom
										.getAttributeValue(0);
								int cityNumber = parser_telecom
										.getAttributeIntValue(1, 1);
								SmsPacket sms = new SmsPacket();
								sms.setProvinceName(provinceNameTelecom);
								City[] citys = new City[cityNumber > 0 ? cityNumber
										: 1];
								cityNumber = 0;
								do {
									if (parser_telecom.nextTag() == XmlPullParser.START_TAG
											&& parser_telecom.getName().equals(
													"city")) {
										citys[cityNumber] = new City();
										citys[cityNumber].id = cityNumber;
										citys[cityNumber].city_name = parser_telecom
												.getAttributeValue(0);
										citys[cityNumber].city_code = parser_telecom
												.getAttributeValue(1);
										citys[cityNumber].e_surfing = parser_telecom
												.getAttributeValue(2);

										if (++cityNumber >= citys.length)
											break;
									}
								} while (!(parser_telecom.nextTag() == XmlPullParser.END_TAG && parser_telecom
										.getName().equals("province")));
								sms.setCityData(citys);
								sms.setId(smsPacket.size());
								smsPacket.add(sms);
							}
							parser_telecom.next();
						}
						return smsPacket;
					}
				} else if (ispName.equalsIgnoreCase("UNICOM")) {
					// Same walk as the telecom branch but over the unicom resource, storing
					// attribute 2 in wo.
					XmlResourceParser parser_telecom = context.getResources()
							.getXml(R.xml.unicom_sms_data);
					if (parser_telecom != null) {
						while (parser_telecom.getEventType() != XmlPullParser.END_DOCUMENT) {
							if (parser_telecom.getEventType() == XmlPullParser.START_TAG
									&& parser_telecom.getName().equals(
											"province")) {
								String provinceNameTelecom = parser_telecom
										.getAttributeValue(0);
								int cityNumber = parser_telecom
										.getAttributeIntValue(1, 1);
								SmsPacket sms = new SmsPacket();
								sms.setProvinceName(provinceNameTelecom);
								City[] citys = new City[cityNumber > 0 ? cityNumber
										: 1];
								cityNumber = 0;
								do {
									if (parser_telecom.nextTag() == XmlPullParser.START_TAG
											&& parser_telecom.getName().equals(
													"city")) {
										citys[cityNumber] = new City();
										citys[cityNumber].id = cityNumber;

										citys[cityNumber].city_name = parser_telecom
												.getAttributeValue(0);
										citys[cityNumber].city_code = parser_telecom
												.getAttributeValue(1);
										citys[cityNumber].wo = parser_telecom
												.getAttributeValue(2);

										if (++cityNumber >= citys.length)
											break;
									}
								} while (!(parser_telecom.nextTag() == XmlPullParser.END_TAG && parser_telecom
										.getName().equals("province")));
								sms.setCityData(citys);
								sms.setId(smsPacket.size());
								smsPacket.add(sms);
							}
							parser_telecom.next();
						}
						return smsPacket;
					}
				}
			}
			// No context, no parser or unknown carrier
			smsPacket = null;
		} catch (IOException e) {
			e.printStackTrace();
			// Parse failures yield null rather than a partial list, so callers must check for
			// null, not only for emptiness.
			smsPacket = null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			smsPacket = null;
		}
		return smsPacket;
	}

	public String getSmsContentTelecom(SmsPacket packet, int cityId,
			int simClassId) {
		// The value is set before the switch, so every simClassId, not only 0, returns e_surfing;
		// a cityId outside the array throws ArrayIndexOutOfBoundsException.
		String sms_content = packet.citys[cityId].e_surfing;
		switch (simClassId) {
		case 0:
			sms_content = packet.citys[cityId].e_surfing;
			break;
		default:
			break;
		}
		return sms_content;
	}

	/**
	 * Maps a SIM class index to one message field; an unknown carrier returns the empty string.
	 */
	public String getSmsContentMobile(SmsPacket packet, int cityId,
			int simClassId, String ispName) {
		String sms_content = "";
		if (ispName.equalsIgnoreCase("CMCC") || ispName.equalsIgnoreCase("China_Mobile")) {
			// For the mobile carrier, class 0 reads sim_qq, 1 sim_dg, 2 sim_sz, 3 sim_ll and 4
			// sim_qt, and any other class keeps this sim_qq default, so class 7 also gives sim_qq.
			sms_content = packet.citys[cityId].sim_qq;
			switch (simClassId) {
			case 0:
				sms_content = packet.citys[cityId].sim_qq;
				break;
			case 1:
				sms_content = packet.citys[cityId].sim_dg;
				break;
			case 2:
				sms_content = packet.citys[cityId].sim_sz;
				break;
			case 3:
				sms_content = packet.citys[cityId].sim_ll;
				break;
			case 4:
				sms_content = packet.citys[cityId].sim_qt;
				break;
			default:
				break;
			}
		} else if (ispName.equalsIgnoreCase("TELECOM")) {
			// Here only class 0 sets a value; class 1 for telecom returns the empty string, unlike
			// getSmsContentTelecom.
			switch (simClassId) {
			case 0:
				sms_content = packet.citys[cityId].e_surfing;
				break;
			default:
				break;
			}
		} else if (ispName.equalsIgnoreCase("UNICOM")) {
			// Likewise only class 0 reads wo, so any other class for this carrier returns the
			// empty string.
			switch (simClassId) {
			case 0:
				sms_content = packet.citys[cityId].wo;
				break;

			default:
				break;
			}
		}
		return sms_content;
	}
}
