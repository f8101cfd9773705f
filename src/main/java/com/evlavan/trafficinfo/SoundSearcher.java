package com.evlavan.trafficinfo;

// 초성 검색: 검색어의 자음(ㄱ~ㅎ)은 그 자음으로 시작하는 한글 음절과 일치한다.
public class SoundSearcher {
	private static final char HANGUL_BEGIN_UNICODE = 0xAC00;	// 가
	private static final char HANGUL_END_UNICODE = 0xD7A3;		// 힣
	private static final int HANGUL_BASE_UNIT = 21 * 28;		// 중성 수 * 종성 수
	private static final char[] INITIAL_SOUND = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	// value 안에 search가 글자 단위로 들어 있으면 true
	public static boolean matchString(String value, String search) {
		int seof = value.length() - search.length();
		for (int i = 0; i <= seof; i++) {
			int j = 0;
			while (j < search.length() && matchChar(value.charAt(i + j), search.charAt(j)))
				j++;
			if (j == search.length())
				return true;
		}
		return false;
	}

	private static boolean matchChar(char value, char search) {
		if (value == search)
			return true;
		if (value < HANGUL_BEGIN_UNICODE || value > HANGUL_END_UNICODE)
			return false;
		return INITIAL_SOUND[(value - HANGUL_BEGIN_UNICODE) / HANGUL_BASE_UNIT] == search;
	}
}
