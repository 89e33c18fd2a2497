package com.lanverix.api.common.lrc.util;

/**
 * Stand-in for the evaluation-licence check of the maker's licensing library, which can't be had.
 * It always refuses: the evaluation is reported as expired, so no daemon starts past the check.
 */
public final class EvaluationUtil {

	private EvaluationUtil() {
	}

	public static boolean isEvalExpired() {
		return true;
	}
}
