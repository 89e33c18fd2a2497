/*
 * Lazily builds the list of reports the first time getInstance is called. The reports come from
 * the aggregator's aggregation groups, taken in the order of the category array. Each report gets
 * the id of its position plus one, so ids run 1, 2, 3 … with no gaps. That lets getReport find a
 * report by index alone.
 */
package com.lanverix.reporting.constant;

import java.util.ArrayList;
import java.util.List;

import com.lanverix.aggregator.reportaggregation.ReportAggregation;
import com.lanverix.aggregator.reportaggregation.ReportAggregationConstant;
import com.lanverix.aggregator.reportaggregation.ReportAggregationGroup;
import com.lanverix.constant.reporting.ReportingConstants;
import com.lanverix.reporting.core.Report;

/**
 * The report registry: one report per report aggregation of the aggregator, numbered from 1 in the
 * order of the categories below and of the aggregations within each.
 */
public class ReportReaderConstant {
	private static final String[] CATEGORIES = { ReportingConstants.CATEGORY_ATTACK, ReportingConstants.CATEGORY_EVENT,
			ReportingConstants.CATEGORY_TRAFFIC, ReportingConstants.CATEGORY_VIRUS, ReportingConstants.CATEGORY_ANTI_SPAM,
			ReportingConstants.CATEGORY_WEB_ACTIVITY, ReportingConstants.CATEGORY_VPN, ReportingConstants.CATEGORY_WINDOWS,
			ReportingConstants.CATEGORY_UTIL };
	private static ReportReaderConstant instance;
	private List<Report> reports = new ArrayList<Report>();

	private ReportReaderConstant() {
		for (String category : CATEGORIES) {
			ReportAggregationGroup group = ReportAggregationConstant.getInstance().getReportAggregationContainer().getGroup(category);
			for (int i = 0; i < group.size(); i++) {
				// The id is taken before the add, so the first report is 1 and each later one is
				// one more.
				reports.add(new Report(reports.size() + 1, (ReportAggregation) group.get(i)));
			}
		}
	}

	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized ReportReaderConstant getInstance() {
		if (instance == null) {
			instance = new ReportReaderConstant();
		}
		return instance;
	}

	/** null for an unknown id */
	public Report getReport(int id) {
		// An id of 0, or one above the count, gives null; id 1 maps to index 0.
		return id < 1 || id > reports.size() ? null : reports.get(id - 1);
	}

	public List<Report> getReports() {
		// The returned list is the registry's own, not a copy.
		return reports;
	}
}
