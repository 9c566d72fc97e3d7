/*
 * Maps flight data codes to Android resource ids for display. Three methods turn a status code
 * into a string, drawable or colour id through the same six-way case-insensitive comparison. Each
 * falls back to the PLA resource for null or unrecognized codes. A fourth method looks up an
 * airline icon by the first two characters of a flight number. That lookup uses a static map
 * filled on first use and kept for the life of the process, and returns a generic drawable when
 * nothing matches.
 */
package com.talrobex.aps.utils;

import com.talrobex.aps.R;

import java.util.HashMap;
import java.util.Map;

public class FlightUtils {
	/**
	 * Lazily built table from a two-character flight number prefix to a drawable id; it stays null
	 * until the first getAirCorpIcon call and is not rebuilt afterwards.
	 */
	private static Map<String, Integer> sAirCorpIconMap = null;

	/**
	 * Returns a string resource id for a status code. The literal is the receiver of each
	 * equalsIgnoreCase call, so a null status compares false everywhere and ends with the PLA
	 * default instead of throwing. Example: "dly" matches the DLY branch and yields
	 * R.string.flt_details_status_dly, while "XYZ" yields R.string.flt_details_status_pla.
	 */
	public static int getStatusString(String flightStatus) {
		// Default for null or unknown codes; the branches below only overwrite it on a match.
		int stringId = R.string.flt_details_status_pla;
		if ("PLA".equalsIgnoreCase(flightStatus)) {
			stringId = R.string.flt_details_status_pla;
		} else if ("FOR".equalsIgnoreCase(flightStatus)) {
			stringId = R.string.flt_details_status_for;
		} else if ("TAK".equalsIgnoreCase(flightStatus)) {
			stringId = R.string.flt_details_status_tak;
		} else if ("ARR".equalsIgnoreCase(flightStatus)) {
			stringId = R.string.flt_details_status_arr;
		} else if ("DLY".equalsIgnoreCase(flightStatus)) {
			stringId = R.string.flt_details_status_dly;
		} else if ("CNL".equalsIgnoreCase(flightStatus)) {
			stringId = R.string.flt_details_status_cnl;
		}
		return stringId;
	}

	/**
	 * Drawable counterpart of getStatusString, with the same codes and the same PLA fallback; keep
	 * the code lists of all three status methods in step so text, icon and colour agree for a
	 * given status.
	 */
	public static int getStatusIcon(String flightStatus) {
		int iconId = R.drawable.flt_details_status_pla;
		if ("PLA".equalsIgnoreCase(flightStatus)) {
			iconId = R.drawable.flt_details_status_pla;
		} else if ("FOR".equalsIgnoreCase(flightStatus)) {
			iconId = R.drawable.flt_details_status_for;
		} else if ("TAK".equalsIgnoreCase(flightStatus)) {
			iconId = R.drawable.flt_details_status_tak;
		} else if ("ARR".equalsIgnoreCase(flightStatus)) {
			iconId = R.drawable.flt_details_status_arr;
		} else if ("DLY".equalsIgnoreCase(flightStatus)) {
			iconId = R.drawable.flt_details_status_dly;
		} else if ("CNL".equalsIgnoreCase(flightStatus)) {
			iconId = R.drawable.flt_details_status_cnl;
		}
		return iconId;
	}

	/**
	 * Colour resource id for the status; as in the other two methods, any unmatched or null input
	 * gives the PLA colour.
	 */
	public static int getStatusColor(String flightStatus) {
		int colorId = R.color.flt_status_pla;
		if ("PLA".equalsIgnoreCase(flightStatus)) {
			colorId = R.color.flt_status_pla;
		} else if ("FOR".equalsIgnoreCase(flightStatus)) {
			colorId = R.color.flt_status_for;
		} else if ("TAK".equalsIgnoreCase(flightStatus)) {
			colorId = R.color.flt_status_tak;
		} else if ("ARR".equalsIgnoreCase(flightStatus)) {
			colorId = R.color.flt_status_arr;
		} else if ("DLY".equalsIgnoreCase(flightStatus)) {
			colorId = R.color.flt_status_dly;
		} else if ("CNL".equalsIgnoreCase(flightStatus)) {
			colorId = R.color.flt_status_cnl;
		}
		return colorId;
	}

	/**
	 * Returns the airline icon drawable for a flight number by looking up its first two
	 * characters, case-sensitively, in the prefix map. Example: "MU5101" takes "MU" and returns
	 * R.drawable.aircorp_64_mu, while "mu5101" finds no lowercase key and gets aircorp_404.
	 */
	public static int getAirCorpIcon(String flightNo) {
		// Builds the map on the first call so that later lookups reuse it.
		if (sAirCorpIconMap == null) {
			initAirCorpIconMap();
		}
		// The length test requires at least three characters, so null, empty and a bare
		// two-character code such as "MU" all skip the lookup and return the fallback icon.
		if (flightNo != null && flightNo.length() > 2) {
			// Unboxing happens only after the null check, so a prefix missing from the map falls
			// through to the fallback instead of throwing.
			Integer res = sAirCorpIconMap.get(flightNo.substring(0, 2));
			if (res != null) {
				return res;
			}
		}
		// Generic icon returned whenever no prefix matched.
		return R.drawable.aircorp_404;
	}

	/**
	 * Fills the prefix table; each key is two uppercase letters or digits and each value is a
	 * drawable id. A HashMap keeps no insertion order, so the order of these puts has no effect on
	 * lookups, but a repeated key would overwrite the earlier entry.
	 */
	private static void initAirCorpIconMap() {
		sAirCorpIconMap = new HashMap<String, Integer>();
		sAirCorpIconMap.put("VP", R.drawable.aircorp_100_vp);
		sAirCorpIconMap.put("VS", R.drawable.aircorp_101_vs);
		sAirCorpIconMap.put("ZH", R.drawable.aircorp_102_zh);
		
		sAirCorpIconMap.put("AF", R.drawable.aircorp_10_af);
		sAirCorpIconMap.put("AM", R.drawable.aircorp_11_am);
		sAirCorpIconMap.put("AS", R.drawable.aircorp_12_as);
		sAirCorpIconMap.put("AY", R.drawable.aircorp_13_ay);
		sAirCorpIconMap.put("AZ", R.drawable.aircorp_14_az);
		sAirCorpIconMap.put("B7", R.drawable.aircorp_15_b7);
		sAirCorpIconMap.put("BA", R.drawable.aircorp_16_ba);
		sAirCorpIconMap.put("BI", R.drawable.aircorp_17_bi);
		sAirCorpIconMap.put("BK", R.drawable.aircorp_18_bk);
		sAirCorpIconMap.put("BR", R.drawable.aircorp_19_br);
		sAirCorpIconMap.put("3U", R.drawable.aircorp_1_3u);
		sAirCorpIconMap.put("BX", R.drawable.aircorp_20_bx);
		sAirCorpIconMap.put("CA", R.drawable.aircorp_21_ca);
		sAirCorpIconMap.put("CI", R.drawable.aircorp_22_ci);
		sAirCorpIconMap.put("CN", R.drawable.aircorp_23_cn);
		sAirCorpIconMap.put("CO", R.drawable.aircorp_24_co);
		sAirCorpIconMap.put("CX", R.drawable.aircorp_25_cx);
		sAirCorpIconMap.put("CZ", R.drawable.aircorp_26_cz);
		sAirCorpIconMap.put("DL", R.drawable.aircorp_27_dl);
		sAirCorpIconMap.put("EK", R.drawable.aircorp_28_ek);
		sAirCorpIconMap.put("ET", R.drawable.aircorp_29_et);
		sAirCorpIconMap.put("5J", R.drawable.aircorp_2_5j);
		sAirCorpIconMap.put("EU", R.drawable.aircorp_30_eu);
		sAirCorpIconMap.put("EY", R.drawable.aircorp_31_ey);
		sAirCorpIconMap.put("FD", R.drawable.aircorp_32_fd);
		sAirCorpIconMap.put("FE", R.drawable.aircorp_33_fe);
		sAirCorpIconMap.put("FM", R.drawable.aircorp_34_fm);
		sAirCorpIconMap.put("G5", R.drawable.aircorp_35_g5);
		sAirCorpIconMap.put("GA", R.drawable.aircorp_36_ga);
		sAirCorpIconMap.put("GE", R.drawable.aircorp_37_ge);
		sAirCorpIconMap.put("GS", R.drawable.aircorp_38_gs);
		sAirCorpIconMap.put("HO", R.drawable.aircorp_39_ho);
		sAirCorpIconMap.put("6K", R.drawable.aircorp_3_6k);
		sAirCorpIconMap.put("HU", R.drawable.aircorp_40_hu);
		sAirCorpIconMap.put("HX", R.drawable.aircorp_41_hx);
		sAirCorpIconMap.put("JD", R.drawable.aircorp_42_jd);
		sAirCorpIconMap.put("JL", R.drawable.aircorp_43_jl);
		sAirCorpIconMap.put("JR", R.drawable.aircorp_44_jr);
		sAirCorpIconMap.put("JS", R.drawable.aircorp_45_js);
		sAirCorpIconMap.put("K4", R.drawable.aircorp_46_k4);
		sAirCorpIconMap.put("KA", R.drawable.aircorp_47_ka);
		sAirCorpIconMap.put("KE", R.drawable.aircorp_48_ke);
		sAirCorpIconMap.put("KL", R.drawable.aircorp_49_kl);
		sAirCorpIconMap.put("8L", R.drawable.aircorp_4_8l);
		sAirCorpIconMap.put("KN", R.drawable.aircorp_50_kn);
		sAirCorpIconMap.put("KQ", R.drawable.aircorp_51_kq);
		sAirCorpIconMap.put("KY", R.drawable.aircorp_52_ky);
		sAirCorpIconMap.put("LG", R.drawable.aircorp_53_lg);
		sAirCorpIconMap.put("LH", R.drawable.aircorp_54_lh);
		sAirCorpIconMap.put("LO", R.drawable.aircorp_55_lo);
		sAirCorpIconMap.put("LR", R.drawable.aircorp_56_lr);
		sAirCorpIconMap.put("LY", R.drawable.aircorp_57_ly);
		sAirCorpIconMap.put("MD", R.drawable.aircorp_58_md);
		sAirCorpIconMap.put("ME", R.drawable.aircorp_59_me);
		sAirCorpIconMap.put("8M", R.drawable.aircorp_5_8m);
		sAirCorpIconMap.put("MF", R.drawable.aircorp_60_mf);
		sAirCorpIconMap.put("MH", R.drawable.aircorp_61_mh);
		sAirCorpIconMap.put("MI", R.drawable.aircorp_62_mi);
		sAirCorpIconMap.put("MS", R.drawable.aircorp_63_ms);
		sAirCorpIconMap.put("MU", R.drawable.aircorp_64_mu);
		sAirCorpIconMap.put("NH", R.drawable.aircorp_65_nh);
		sAirCorpIconMap.put("NS", R.drawable.aircorp_66_ns);
		sAirCorpIconMap.put("NX", R.drawable.aircorp_67_nx);
		sAirCorpIconMap.put("NZ", R.drawable.aircorp_68_nz);
		sAirCorpIconMap.put("OM", R.drawable.aircorp_69_om);
		sAirCorpIconMap.put("9C", R.drawable.aircorp_6_9c);
		sAirCorpIconMap.put("OQ", R.drawable.aircorp_70_oq);
		sAirCorpIconMap.put("OS", R.drawable.aircorp_71_os);
		sAirCorpIconMap.put("OX", R.drawable.aircorp_72_ox);
		sAirCorpIconMap.put("OZ", R.drawable.aircorp_73_oz);
		sAirCorpIconMap.put("PK", R.drawable.aircorp_74_pk);
		sAirCorpIconMap.put("PN", R.drawable.aircorp_75_pn);
		sAirCorpIconMap.put("PR", R.drawable.aircorp_76_pr);
		sAirCorpIconMap.put("QF", R.drawable.aircorp_77_qf);
		sAirCorpIconMap.put("QR", R.drawable.aircorp_78_qr);
		sAirCorpIconMap.put("QV", R.drawable.aircorp_79_qv);
		sAirCorpIconMap.put("AA", R.drawable.aircorp_7_aa);
		sAirCorpIconMap.put("RA", R.drawable.aircorp_80_ra);
		sAirCorpIconMap.put("RO", R.drawable.aircorp_81_ro);
		sAirCorpIconMap.put("S7", R.drawable.aircorp_82_s7);
		sAirCorpIconMap.put("SA", R.drawable.aircorp_83_sa);
		sAirCorpIconMap.put("SC", R.drawable.aircorp_84_sc);
		sAirCorpIconMap.put("SK", R.drawable.aircorp_85_sk);
		sAirCorpIconMap.put("SQ", R.drawable.aircorp_86_sq);
		sAirCorpIconMap.put("SR", R.drawable.aircorp_87_sr);
		sAirCorpIconMap.put("SU", R.drawable.aircorp_88_su);
		sAirCorpIconMap.put("SV", R.drawable.aircorp_89_sv);
		sAirCorpIconMap.put("AC", R.drawable.aircorp_8_ac);
		sAirCorpIconMap.put("TG", R.drawable.aircorp_90_tg);
		sAirCorpIconMap.put("TK", R.drawable.aircorp_91_tk);
		sAirCorpIconMap.put("TV", R.drawable.aircorp_92_tv);
		sAirCorpIconMap.put("U6", R.drawable.aircorp_93_u6);
		sAirCorpIconMap.put("UA", R.drawable.aircorp_94_ua);
		sAirCorpIconMap.put("UL", R.drawable.aircorp_95_ul);
		sAirCorpIconMap.put("UN", R.drawable.aircorp_96_un);
		sAirCorpIconMap.put("UO", R.drawable.aircorp_97_uo);
		sAirCorpIconMap.put("VD", R.drawable.aircorp_98_vd);
		sAirCorpIconMap.put("VI", R.drawable.aircorp_99_vi);
		sAirCorpIconMap.put("AE", R.drawable.aircorp_9_ae);
		sAirCorpIconMap.put("GJ", R.drawable.aircorp_103_gj);
	}
}
