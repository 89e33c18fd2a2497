/*
 * Builds a single shared catalogue of report aggregations for nine log types and exposes it
 * through a ReportAggregationContainer keyed by each log type's folder name. getInstance creates
 * the object on first use. Its constructor runs defineAggregations, which fills nine
 * ReportAggregationGroup fields, and then registers each group in a new container under the
 * matching entry of logTypeFolderNames. Each aggregation pairs a generated name and a list of
 * column indexes with an array of Measure objects, some filtered by MeasureCondition rules. Every
 * aggregation also gets one shared daily start scale and one shared hourly end scale. A group's
 * array position in logTypeFolderNames is the same in defineAggregations and the constructor, so
 * the two places have to be edited together.
 */
package com.lanverix.aggregator.reportaggregation;

import com.lanverix.constant.aggregator.LogTypeDefinition;
import com.lanverix.constant.aggregator.column.ColumnDefinition;

/**
 * Holds the aggregation catalogue as instance state. The constructor is private, so outside code
 * reaches it only through getInstance, and every caller that uses getInstance sees the same groups
 * and container.
 */
public class ReportAggregationConstant {
	
	/**
	 * Set by getInstance on the first call that finds it null and never cleared anywhere in this
	 * class.
	 */
	private static ReportAggregationConstant instance = null;
	/**
	 * Assigned in the constructor only after defineAggregations has filled the groups, and null
	 * until then.
	 */
	private ReportAggregationContainer container = null;

	// IPS Aggregation
	ReportAggregationGroup attackGroup = new ReportAggregationGroup();

	// Internet Access Logs Aggregation
	ReportAggregationGroup trafficGroup = new ReportAggregationGroup();

	// Firewall Logs Aggregation
	ReportAggregationGroup firewallGroup = new ReportAggregationGroup();

	// AV-Content Source Aggregation
	ReportAggregationGroup countGroup = new ReportAggregationGroup();

	// AV Logs Detection Aggregation
	ReportAggregationGroup detectionGroup = new ReportAggregationGroup();

	// ApplicationAccessLog Aggregation
	ReportAggregationGroup accessGroup = new ReportAggregationGroup();

	// Duration Aggregation
	ReportAggregationGroup durationGroup = new ReportAggregationGroup();

	// HostEventLog, WindowsEventLog Aggregation
	ReportAggregationGroup securityEventGroup = new ReportAggregationGroup();

	// SystemEventLog Aggregation
	ReportAggregationGroup systemGroup = new ReportAggregationGroup();

	/**
	 * Positions 0 to 8 map in order onto attackGroup, trafficGroup, firewallGroup, countGroup,
	 * detectionGroup, accessGroup, durationGroup, securityEventGroup and systemGroup, both in the
	 * constructor and in defineAggregations. The log type numbers passed in are not ascending:
	 * position 4 holds getLogTypeFolderName(0) and position 6 holds getLogTypeFolderName(5). As a
	 * field initializer it runs before the constructor body, which is why defineAggregations can
	 * already read it.
	 */
	private String[] logTypeFolderNames = new String[] { LogTypeDefinition.getLogTypeFolderName(1),
			LogTypeDefinition.getLogTypeFolderName(2), LogTypeDefinition.getLogTypeFolderName(3),
			LogTypeDefinition.getLogTypeFolderName(4), LogTypeDefinition.getLogTypeFolderName(0),
			LogTypeDefinition.getLogTypeFolderName(6), LogTypeDefinition.getLogTypeFolderName(5),
			LogTypeDefinition.getLogTypeFolderName(10), LogTypeDefinition.getLogTypeFolderName(11) };

	/**
	 * Order matters here. The groups are filled before they are handed to the container, and the
	 * field initializers for the groups and the folder names have already run when this body
	 * starts.
	 */
	private ReportAggregationConstant() {
		// Fills the nine group fields. Each one is already a non-null object from its field
		// initializer, so none of the add calls inside can meet a null group.
		defineAggregations();
		// A fresh container is created for each instance constructed. The
		// getReportAggregationContainer accessor returns this one.
		container = new ReportAggregationContainer();
		
		// Each group is registered under the folder name at the same array position used for its
		// aggregations, for example position 0 for attackGroup. Shifting an index here would file
		// a group under another log type's key.
		container.putGroup(logTypeFolderNames[0],attackGroup);		
		// Positions 1 to 3 hold log types 1, 2 and 3, so these three keys follow the log type
		// numbers directly.
		container.putGroup(logTypeFolderNames[1],trafficGroup);
		container.putGroup(logTypeFolderNames[2],firewallGroup);
		container.putGroup(logTypeFolderNames[3],countGroup);
		// Position 4 is getLogTypeFolderName(0), so the detection aggregations are keyed under log
		// type 0, not log type 4.
		container.putGroup(logTypeFolderNames[4],detectionGroup);
		// Position 5 is getLogTypeFolderName(6), so accessGroup is filed under log type 6.
		container.putGroup(logTypeFolderNames[5],accessGroup);
		// Position 6 is getLogTypeFolderName(5), so durationGroup is filed under log type 5.
		// Together with the line above, this means access and duration appear in the reverse of
		// their log type order.
		container.putGroup(logTypeFolderNames[6],durationGroup);
		// Positions 7 and 8 hold the folder names for log types 10 and 11, which key
		// securityEventGroup and systemGroup.
		container.putGroup(logTypeFolderNames[7],securityEventGroup);
		container.putGroup(logTypeFolderNames[8],systemGroup);		
	}

	/**
	 * Returns the object kept in the static field, creating it the first time the field is null.
	 * This class has no way to replace or clear that object afterwards.
	 */
	public static ReportAggregationConstant getInstance() {
		// A null field means nothing has been built yet. Once it is assigned, later calls skip
		// this branch and return the stored object.
		if (instance == null) {
			// Construction runs defineAggregations, which builds every Measure and condition, so
			// the first caller bears that cost.
			instance = new ReportAggregationConstant();
		}

		return instance;
	}

	/**
	 * Returns the container the constructor filled. On an object obtained from getInstance it has
	 * already been assigned.
	 */
	public ReportAggregationContainer getReportAggregationContainer() {
		return container;
	}

	/**
	 * Adds every report aggregation definition to the nine group fields. Each ReportAggregation
	 * gets its log type's folder name, a name, its column indexes, its measures and the shared
	 * scales. The name is the folder name followed by the column names, joined by underscores in
	 * the same order as the column index array. Example: folder F with columns {6, 3, 0, 15} gives
	 * F, then getColumnName(6), getColumnName(3), getColumnName(0) and getColumnName(15), each
	 * separated by an underscore. Every column list in this method ends with 0 and then 15.
	 */
	public void defineAggregations() {
		// One TimeScaleType built from DAILY and one built from HOURLY are shared by every
		// aggregation below, instead of being created per aggregation. Every aggregation therefore
		// gets the same start and end pair.
		TimeScaleType startScale = new TimeScaleType(TimeScaleType.DAILY);
		// Most IPS aggregations that follow use a single measure named Attack, on column 25 with
		// type argument 2. They differ only in the grouping columns placed before 0 and 15; the
		// first one uses 6 and then 3.
		TimeScaleType endScale = new TimeScaleType(TimeScaleType.HOURLY);
		// IPS Aggregation
		attackGroup.add(new ReportAggregation(logTypeFolderNames[0],
				logTypeFolderNames[0] + "_" + ColumnDefinition.getColumnName(6) + "_"
						+ ColumnDefinition.getColumnName(3) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 6, 3, 0, 15 }, new Measure[] { new Measure("Attack", 25, 2) }, startScale, endScale));

		// Same as the previous aggregation, with column 8 in place of column 6 as the first
		// grouping column. That also changes the generated name.
		attackGroup.add(new ReportAggregation(logTypeFolderNames[0],
				logTypeFolderNames[0] + "_" + ColumnDefinition.getColumnName(8) + "_"
						+ ColumnDefinition.getColumnName(3) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 8, 3, 0, 15 }, new Measure[] { new Measure("Attack", 25, 2) }, startScale, endScale));

		// Drops the leading column and groups only by column 3 before 0 and 15, with the same
		// Attack measure.
		attackGroup.add(new ReportAggregation(logTypeFolderNames[0],
				logTypeFolderNames[0] + "_" + ColumnDefinition.getColumnName(3) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 3, 0, 15 }, new Measure[] { new Measure("Attack", 25, 2) }, startScale, endScale));

		// This is the only aggregation built with two extra int arrays. The second array lists
		// positions within the main column array whose values form the first. Positions 0, 2 and 3
		// of {25, 21, 0, 15} hold 25, 0 and 15, which matches {25, 0, 15}. Reordering the main
		// columns without updating both extra arrays breaks that correspondence.
		attackGroup.add(new ReportAggregation(logTypeFolderNames[0],
				logTypeFolderNames[0] + "_" + ColumnDefinition.getColumnName(25) + "_"
						+ ColumnDefinition.getColumnName(21) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 25, 21, 0, 15 }, new Measure[] { new Measure("Attack", 25, 2) }, startScale, endScale,
				new int[] { 25, 0, 15 }, new int[] { 0, 2, 3 }));

		// Splits hits grouped by column 6 into two measures by the value of column 29: Internal
		// lists "1" and "3", External lists "2" and "4". Both condition arrays test only column 29
		// and carry trailing argument 5. Throughout this file, 5 goes with arrays whose conditions
		// all test one column.
		attackGroup.add(new ReportAggregation(logTypeFolderNames[0],
				logTypeFolderNames[0] + "_" + ColumnDefinition.getColumnName(6) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 6, 0, 15 },
				new Measure[] {
						new Measure("Internal", 25, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "1"),
										new MeasureCondition(29, 1, "3")},5),
						new Measure("External", 25, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "2"),
										new MeasureCondition(29, 1, "4") },5) },
				startScale, endScale));

		// Mirrors the column-6 split for column 8, but with "1" and "2" swapped: Internal takes
		// "2" and "3", External takes "1" and "4". Values "3" and "4" stay on the same side in
		// both aggregations.
		attackGroup.add(new ReportAggregation(logTypeFolderNames[0],
				logTypeFolderNames[0] + "_" + ColumnDefinition.getColumnName(8) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 8, 0, 15 },
				new Measure[] {
						new Measure("Internal", 25, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "2"),
										new MeasureCondition(29, 1, "3")},5),
						new Measure("External", 25, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "1"),
										new MeasureCondition(29, 1, "4") },5) },
				startScale, endScale));

		// A single Attack measure grouped by column 12. This is the last of the IPS definitions.
		attackGroup.add(new ReportAggregation(logTypeFolderNames[0],
				logTypeFolderNames[0] + "_" + ColumnDefinition.getColumnName(12) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 12, 0, 15 }, new Measure[] { new Measure("Attack", 25, 2) }, startScale, endScale));

		// Internet Access Logs Aggregation
		trafficGroup.add(new ReportAggregation(logTypeFolderNames[1],
				logTypeFolderNames[1] + "_" + ColumnDefinition.getColumnName(1) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 1, 0, 15 },
				new Measure[] { new Measure("Priority", 1, 2), new Measure("ByteSent", 16, 1),
						new Measure("ByteReceived", 17, 1), new Measure("TotalBytes", new int[] { 16, 17 }, 1) },
				startScale, endScale));

		// Same as the first Internet access aggregation but with column 6 added after column 1,
		// and without the combined TotalBytes measure. In the first one, TotalBytes takes the
		// array {16, 17}, drawing on both columns that ByteSent and ByteReceived use one at a
		// time.
		trafficGroup.add(new ReportAggregation(logTypeFolderNames[1],
				logTypeFolderNames[1] + "_" + ColumnDefinition.getColumnName(1) + "_"
						+ ColumnDefinition.getColumnName(6) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 1, 6, 0, 15 },
				new Measure[] { new Measure("Priority", 1, 2), new Measure("ByteSent", 16, 1),
						new Measure("ByteReceived", 17, 1) },
				startScale, endScale));

		// Four hit measures on column 6. Each is separated by one condition on column 1 with
		// second argument 1 and the value "0", "1", "2" or "4". They use the single-condition
		// constructor, which takes no trailing int.
		trafficGroup.add(new ReportAggregation(logTypeFolderNames[1],
				logTypeFolderNames[1] + "_" + ColumnDefinition.getColumnName(6) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 6, 0, 15 },
				new Measure[] {
						new Measure("EmergencyHits", 6, 2,
								new MeasureCondition(1, 1, "0")),
						new Measure("AlertHits", 6, 2, new MeasureCondition(1, 1, "1")),
						new Measure("CriticalHits", 6, 2, new MeasureCondition(1, 1, "2")),
						new Measure("WarningHits", 6, 2, new MeasureCondition(1, 1, "4")) },
				startScale, endScale));

		// Firewall Logs Aggregation
		firewallGroup.add(new ReportAggregation(logTypeFolderNames[2],
				logTypeFolderNames[2] + "_" + ColumnDefinition.getColumnName(29) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 29, 0, 15 },
				new Measure[] {
						new Measure("Allowed", 29, 2,
								new MeasureCondition(24, 2, "violation")),
						new Measure("Denied", 29, 2, new MeasureCondition(24, 1, "violation")),
						new Measure("TotalHits", 29, 2), new Measure("BytesSent", 16, 1),
						new Measure("BytesReceived", 17, 1),new Measure("TotalBytes", new int[] { 16, 17 }, 1) },
				startScale, endScale));

		// Allowed and Denied test the same column 24 against the same value "violation" and differ
		// only in the condition's second argument: 2 for Allowed, 1 for Denied. TotalHits has no
		// condition. The comma after TotalHits inside the array initializer is legal Java and adds
		// no element.
		firewallGroup.add(new ReportAggregation(logTypeFolderNames[2],
				logTypeFolderNames[2] + "_" + ColumnDefinition.getColumnName(6) + "_"
						+ ColumnDefinition.getColumnName(3) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 6, 3, 0, 15 },
				new Measure[] {
						new Measure("Allowed", 29, 2,
								new MeasureCondition(24, 2, "violation")),
						new Measure("Denied", 29, 2, new MeasureCondition(24, 1, "violation")),
						new Measure("TotalHits", 29, 2), },
				startScale, endScale));

		// Same three measures as the column-6 firewall aggregation, grouped by 8 and then 3
		// instead.
		firewallGroup.add(new ReportAggregation(logTypeFolderNames[2],
				logTypeFolderNames[2] + "_" + ColumnDefinition.getColumnName(8) + "_"
						+ ColumnDefinition.getColumnName(3) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 8, 3, 0, 15 },
				new Measure[] {
						new Measure("Allowed", 29, 2,
								new MeasureCondition(24, 2, "violation")),
						new Measure("Denied", 29, 2, new MeasureCondition(24, 1, "violation")),
						new Measure("TotalHits", 29, 2), },
				startScale, endScale));

		// The same three measures again, grouped by 29 and then 3. As in the first firewall
		// aggregation, column 29 is both a grouping column and the column the measures read.
		firewallGroup.add(new ReportAggregation(logTypeFolderNames[2],
				logTypeFolderNames[2] + "_" + ColumnDefinition.getColumnName(29) + "_"
						+ ColumnDefinition.getColumnName(3) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 29, 3, 0, 15 },
				new Measure[] {
						new Measure("Allowed", 29, 2,
								new MeasureCondition(24, 2, "violation")),
						new Measure("Denied", 29, 2, new MeasureCondition(24, 1, "violation")),
						new Measure("TotalHits", 29, 2), },
				startScale, endScale));

		// Ten measures grouped by column 3. Direction comes from column 29, "1" for the OutBound
		// measures and "2" for the InBound ones, combined with an action test on column 24. Those
		// two-column arrays carry trailing argument 4, while the direction-only totals use the
		// single-condition constructor. The allowed tests in this aggregation match "allowed" with
		// second argument 1.
		firewallGroup.add(new ReportAggregation(logTypeFolderNames[2],
				logTypeFolderNames[2] + "_" + ColumnDefinition.getColumnName(3) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 3, 0, 15 },
				new Measure[] {
						new Measure("Allowed", 3, 2,
								new MeasureCondition(24, 2, "violation")),
						new Measure("Denied", 3, 2,
								new MeasureCondition(24, 1, "violation")),
						new Measure("Other", 3, 2, new MeasureCondition(24, 1, "other")),
						new Measure("TotalOutBoundAllowed", 3, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "1"),
										new MeasureCondition(24, 1, "allowed") },4),
						new Measure("TotalOutBoundDenied", 3, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "1"),
										new MeasureCondition(24, 1, "violation")  },4),
						new Measure("TotalOutBoundHits", 3, 2,
								new MeasureCondition(29, 1, "1")),
						new Measure("TotalInBoundAllowed", 3, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "2"),
										new MeasureCondition(24, 1, "allowed") },4),
						new Measure("TotalInBoundDenied", 3, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "2"),
										new MeasureCondition(24, 1, "violation")  },4),
						new Measure("TotalInBoundHits", 3, 2,
								new MeasureCondition(29, 1, "2")) },
				startScale, endScale));

		// Outbound-only breakdown by column 6; every conditioned measure includes column 29 with
		// value "1". The bandwidth measures pass a column array of {16}, {17} or {16, 17} together
		// with one condition, using the array-plus-condition constructor. The allowed test here is
		// written as second argument 2 against "violation".
		firewallGroup.add(new ReportAggregation(logTypeFolderNames[2],
				logTypeFolderNames[2] + "_" + ColumnDefinition.getColumnName(6) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 6, 0, 15 },
				new Measure[] {
						new Measure("TotalBytes", new int[] { 16, 17 }, 1),
						new Measure("TotalHits", 6, 2),
						new Measure("TotalOutBoundAllowed", 6, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "1"),
										new MeasureCondition(24, 2, "violation") },4),
						new Measure("TotalOutBoundDenied", 6, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "1"),
										new MeasureCondition(24, 1, "violation") },4),
						new Measure("TotalOutBoundHits", 6, 2,
								new MeasureCondition(29, 1, "1")),
						new Measure("TotalOutBoundBandwidthSent",
								new int[] { 16 }, 1,
								new MeasureCondition(29, 1, "1")),
						new Measure("TotalOutBoundBandwidthReceived",
								new int[] { 17 }, 1,
								new MeasureCondition(29, 1, "1")),
						new Measure("TotalOutBoundBandwidthTransferred",
								new int[] { 16, 17 }, 1,
								new MeasureCondition(29, 1, "1")) },
				startScale, endScale));

		// Inbound counterpart of the column-6 aggregation, grouped by column 8 and conditioned on
		// column 29 value "2". It adds TotalInboundOther, which pairs that direction test with
		// column 24 value "other" under trailing argument 4.
		firewallGroup.add(new ReportAggregation(logTypeFolderNames[2],
				logTypeFolderNames[2] + "_" + ColumnDefinition.getColumnName(8) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 8, 0, 15 },
				new Measure[] {
						new Measure("TotalInboundAllowed", 8, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "2"),
										new MeasureCondition(24, 2, "violation") },4),
						new Measure("TotalInboundDenied", 8, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "2"),
										new MeasureCondition(24, 1, "violation")  },4),
						new Measure("TotalInboundHits", 8, 2,
								new MeasureCondition(29, 1, "2")),
						new Measure("TotalInboundBandwidthSent",
								new int[] { 16 }, 1,
								new MeasureCondition(29, 1, "2")),
						new Measure("TotalInboundBandwidthReceived",
								new int[] { 17 }, 1,
								new MeasureCondition(29, 1, "2")),
						new Measure("TotalInboundBandwidthTransferred",
								new int[] { 16, 17 }, 1,
								new MeasureCondition(29, 1, "2")),
						new Measure("TotalInboundOther", 8, 2, new MeasureCondition[] { new MeasureCondition(29, 1, "2"),
								new MeasureCondition(24, 1, "other")  },4) },
				startScale, endScale));

		// Grouped by column 12. It holds an unconditioned TotalHits, action-only Allowed and
		// Denied on column 24, direction-only totals on column 29, and four measures that pair a
		// column 29 direction value with a column 24 action test under trailing argument 4.
		firewallGroup.add(new ReportAggregation(logTypeFolderNames[2],
				logTypeFolderNames[2] + "_" + ColumnDefinition.getColumnName(12) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 12, 0, 15 },
				new Measure[] {
						new Measure("Allowed", 12, 2,
								new MeasureCondition(24, 1, "allowed")),
						new Measure("Denied", 12, 2,
								new MeasureCondition(24, 1, "violation")),
						new Measure("TotalHits", 12, 2),
						new Measure("InBoundAllowed", 12, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "2"),
										new MeasureCondition(24, 2, "violation") },4),
						new Measure("InBoundDenied", 12, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "2"),
										new MeasureCondition(24, 1, "violation") },4),
						new Measure("TotalInBound", 12, 2,
								new MeasureCondition(29, 1, "2")),
						new Measure("TotalOutBound", 12, 2,
								new MeasureCondition(29, 1, "1")),
						new Measure("OutBoundAllowed", 12, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "1"),
										new MeasureCondition(24, 2, "violation") },4),
						new Measure("OutBoundDenied", 12, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "1"),
										new MeasureCondition(24, 1, "violation")  },4) },
				startScale, endScale));

		// Grouped by column 11. All three measures are limited to column 29 value "1", so even
		// TotalHits carries a condition here.
		firewallGroup.add(new ReportAggregation(logTypeFolderNames[2],
				logTypeFolderNames[2] + "_" + ColumnDefinition.getColumnName(11) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 11, 0, 15 },
				new Measure[] {
						new Measure("Allowed", 11, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "1"),
										new MeasureCondition(24, 2, "violation") },4),
						new Measure("Denied", 11, 2,
								new MeasureCondition[] { new MeasureCondition(29, 1, "1"),
										new MeasureCondition(24, 1, "violation")  },4),
						new Measure("TotalHits", 11, 2,
								new MeasureCondition(29, 1, "1")) },
				startScale, endScale));

		/// Source AV Logs Aggregation
		countGroup.add(new ReportAggregation(logTypeFolderNames[3],
				logTypeFolderNames[3] + "_" + ColumnDefinition.getColumnName(6) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 6, 0, 15 }, new Measure[] { new Measure("Count", 20, 2) }, startScale,
				endScale));

		// Same as the column-6 aggregation above, with column 8 in front. The Count measure still
		// reads column 20 whatever the grouping column.
		countGroup.add(new ReportAggregation(logTypeFolderNames[3],
				logTypeFolderNames[3] + "_" + ColumnDefinition.getColumnName(8) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 8, 0, 15 }, new Measure[] { new Measure("Count", 20, 2) }, startScale,
				endScale));

		// Grouped by column 3 alone, with the same Count measure on column 20.
		countGroup.add(new ReportAggregation(logTypeFolderNames[3],
				logTypeFolderNames[3] + "_" + ColumnDefinition.getColumnName(3) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 3, 0, 15 }, new Measure[] { new Measure("Count", 20, 2) }, startScale,
				endScale));

		// Groups by column 20, the same column its measures read. BlockedCount adds a condition on
		// column 4 against "blocked".
		countGroup.add(
				new ReportAggregation(logTypeFolderNames[3],
						logTypeFolderNames[3] + "_" + ColumnDefinition.getColumnName(20) + "_"
								+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
						new int[] { 20, 0, 15 },
						new Measure[] { new Measure("Count", 20, 2), new Measure("BlockedCount", 20, 2,
								new MeasureCondition(4, 1, "blocked")) },
						startScale, endScale));

		// Has no grouping column of its own, only 0 and 15, so the generated name is the folder
		// name followed by those two column names. Both measures read column 4 and test column 4
		// against "blocked".
		countGroup.add(new ReportAggregation(logTypeFolderNames[3],
				logTypeFolderNames[3] + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 0, 15 },
				new Measure[] { new Measure("HourlyHits", 4, 2,
						new MeasureCondition(4, 1, "blocked")),
						new Measure("DailyHits", 4, 2,
								new MeasureCondition(4, 1, "blocked")) },
				startScale, endScale));

		// AV Logs Aggregation
		detectionGroup.add(new ReportAggregation(logTypeFolderNames[4],
				logTypeFolderNames[4] + "_" + ColumnDefinition.getColumnName(4) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 4, 0, 15 }, new Measure[] { new Measure("Count", 4, 2) }, startScale,
				endScale));

		// Each single-column aggregation in the detection group counts on its own grouping column;
		// here that is column 29.
		detectionGroup.add(new ReportAggregation(logTypeFolderNames[4],
				logTypeFolderNames[4] + "_" + ColumnDefinition.getColumnName(29) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 29, 0, 15 }, new Measure[] { new Measure("Count", 29, 2) }, startScale,
				endScale));

		// Count plus DetectedCount and BlockedCount, all on column 13. The last two are told apart
		// only by the value tested on column 4, "detected" or "blocked".
		detectionGroup.add(
				new ReportAggregation(logTypeFolderNames[4],
						logTypeFolderNames[4] + "_" + ColumnDefinition.getColumnName(13) + "_"
								+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
						new int[] { 13, 0, 15 },
						new Measure[] { new Measure("Count", 13, 2),
								new Measure("DetectedCount",
										13, 2, new MeasureCondition(4, 1, "detected")),
								new Measure("BlockedCount", 13, 2,
										new MeasureCondition(4, 1, "blocked")) },
						startScale, endScale));

		// Two grouping columns, 4 and then 13. The Count measure reads the second of them, column
		// 13.
		detectionGroup.add(new ReportAggregation(logTypeFolderNames[4],
				logTypeFolderNames[4] + "_" + ColumnDefinition.getColumnName(4) + "_"
						+ ColumnDefinition.getColumnName(13) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 4, 13, 0, 15 }, new Measure[] { new Measure("Count", 13, 2) }, startScale,
				endScale));

		// Grouped and counted on column 14.
		detectionGroup.add(new ReportAggregation(logTypeFolderNames[4],
				logTypeFolderNames[4] + "_" + ColumnDefinition.getColumnName(14) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 14, 0, 15 }, new Measure[] { new Measure("Count", 14, 2) }, startScale,
				endScale));

		// Column 4 followed by 14, counting on column 14, the same pattern as the 4-then-13
		// aggregation.
		detectionGroup.add(new ReportAggregation(logTypeFolderNames[4],
				logTypeFolderNames[4] + "_" + ColumnDefinition.getColumnName(4) + "_"
						+ ColumnDefinition.getColumnName(14) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 4, 14, 0, 15 }, new Measure[] { new Measure("Count", 14, 2) }, startScale,
				endScale));

		// Same three-measure layout as the column-13 aggregation, moved to column 6.
		detectionGroup.add(new ReportAggregation(logTypeFolderNames[4],
				logTypeFolderNames[4] + "_" + ColumnDefinition.getColumnName(6) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 6, 0, 15 },
				new Measure[] { new Measure("Count", 6, 2),
						new Measure("DetectedCount",
								6, 2, new MeasureCondition(4, 1, "detected")),
						new Measure("BlockedCount", 6, 2,
								new MeasureCondition(4, 1, "blocked")) },
				startScale, endScale));

		// Last detection aggregation, grouped and counted on column 8.
		detectionGroup.add(new ReportAggregation(logTypeFolderNames[4],
				logTypeFolderNames[4] + "_" + ColumnDefinition.getColumnName(8) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 8, 0, 15 }, new Measure[] { new Measure("Count", 8, 2) }, startScale,
				endScale));

		// ApplicationAccessLog Aggregation
		accessGroup.add(new ReportAggregation(logTypeFolderNames[5],
				logTypeFolderNames[5] + "_" + ColumnDefinition.getColumnName(28) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 28, 0, 15 },
				new Measure[] {
						new Measure("AllowedHits", 28, 2,
								new MeasureCondition(4, 2, "blocked")),
						new Measure("AllowedBytesSent", 16, 1,
								new MeasureCondition(4, 2, "blocked")),
						new Measure("AllowedBytesReceived",
								17, 1, new MeasureCondition(4, 2, "blocked")),
						new Measure("AllowedTotalBytesTransferred",
								new int[] { 16, 17 }, 1,
								new MeasureCondition(4, 2, "blocked")),
						new Measure("BlockedHits", 28, 2,
								new MeasureCondition(4, 1, "blocked")),
						new Measure("TotalBytesTransferredHits",
								16, 2),
						new Measure("TotalBytesSent", 16, 1),
						new Measure("TotalBytesReceived", 17, 1),
						new Measure("TotalBytesTransferred", new int[] { 16, 17 }, 1) },
				startScale, endScale));

		// Grouped by column 33, but its hit measures read column 28, the grouping column of the
		// first access aggregation. It holds the same nine measures as that one, reordered, plus
		// TotalHits. Allowed and Blocked measures differ only in the second argument of the column
		// 4 "blocked" condition, 2 versus 1. TotalBytesTransferredHits and TotalBytesSent both
		// read column 16 and are told apart by type argument 2 versus 1.
		accessGroup.add(new ReportAggregation(logTypeFolderNames[5],
				logTypeFolderNames[5] + "_" + ColumnDefinition.getColumnName(33) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 33, 0, 15 },
				new Measure[] { new Measure("TotalHits", 28, 2),
						new Measure("TotalBytesSent", 16, 1),
						new Measure("TotalBytesReceived", 17, 1),
						new Measure("TotalBytesTransferred", new int[] { 16, 17 }, 1),
						new Measure("AllowedHits", 28, 2,
								new MeasureCondition(4, 2, "blocked")),
						new Measure("AllowedBytesSent", 16, 1,
								new MeasureCondition(4, 2, "blocked")),
						new Measure("AllowedBytesReceived",
								17, 1, new MeasureCondition(4, 2, "blocked")),
						new Measure("AllowedTotalBytesTransferred",
								new int[] { 16, 17 }, 1,
								new MeasureCondition(4, 2, "blocked")),
						new Measure("BlockedHits", 28, 2,
								new MeasureCondition(4, 1, "blocked")),
						new Measure("TotalBytesTransferredHits",
								16, 2) },
				startScale, endScale));

		// Grouped by column 32 with the same nine measures as the column-28 aggregation, except
		// that the two hit measures read column 32 instead of 28.
		accessGroup.add(new ReportAggregation(logTypeFolderNames[5],
				logTypeFolderNames[5] + "_" + ColumnDefinition.getColumnName(32) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 32, 0, 15 },
				new Measure[] {
						new Measure("AllowedHits", 32, 2,
								new MeasureCondition(4, 2, "blocked")),
						new Measure("AllowedBytesSent", 16, 1,
								new MeasureCondition(4, 2, "blocked")),
						new Measure("AllowedBytesReceived",
								17, 1, new MeasureCondition(4, 2, "blocked")),
						new Measure("AllowedTotalBytesTransferred",
								new int[] { 16, 17 }, 1,
								new MeasureCondition(4, 2, "blocked")),
						new Measure("BlockedHits", 32, 2,
								new MeasureCondition(4, 1, "blocked")),
						new Measure("TotalBytesTransferredHits",
								16, 2),
						new Measure("TotalBytesSent", 16, 1),
						new Measure("TotalBytesReceived", 17, 1),
						new Measure("TotalBytesTransferred", new int[] { 16, 17 }, 1) },
				startScale, endScale));

		// No grouping column beyond 0 and 15. Hit measures read column 32; TotalHits has no
		// condition, while AllowedHits and BlockedHits split on column 4 against "blocked" with
		// second argument 2 and 1.
		accessGroup.add(new ReportAggregation(logTypeFolderNames[5],
				logTypeFolderNames[5] + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 0, 15 },
				new Measure[] { new Measure("AllowedHits", 32, 2,
						new MeasureCondition(4, 2, "blocked")),
						new Measure("BlockedHits", 32, 2,
								new MeasureCondition(4, 1, "blocked")),
						new Measure("TotalBytesTransferred",
								new int[] { 16, 17 }, 1),
						new Measure("TotalBytesTransferredHits", 16, 2),
						new Measure("TotalHits", 32, 2) },
				startScale, endScale));

		// Duration Aggregation
		durationGroup.add(new ReportAggregation(logTypeFolderNames[6],
				logTypeFolderNames[6] + "_" + ColumnDefinition.getColumnName(6) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 6, 0, 15 },
				new Measure[] { new Measure("Hits", 6, 2), new Measure("Duration", 31, 1),
						new Measure("BytesSent", 16, 1), new Measure("BytesReceived", 17, 1),
						new Measure("BytesTransferred", new int[] { 16, 17 }, 1) },
				startScale, endScale));

		// Adds column 28 as a second grouping column and replaces Hits with Unique, which reads
		// column 28 instead of 6. The other four measures match the column-6 duration aggregation.
		durationGroup.add(new ReportAggregation(logTypeFolderNames[6],
				logTypeFolderNames[6] + "_" + ColumnDefinition.getColumnName(6) + "_"
						+ ColumnDefinition.getColumnName(28) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 6, 28, 0, 15 },
				new Measure[] { new Measure("Unique", 28, 2), new Measure("Duration", 31, 1),
						new Measure("BytesSent", 16, 1), new Measure("BytesReceived", 17, 1),
						new Measure("BytesTransferred", new int[] { 16, 17 }, 1) },
				startScale, endScale));

		// Column 6 and then 21, with Hits on column 6. The combined byte measure over {16, 17} is
		// labelled TotalBytesTransferred here instead of BytesTransferred.
		durationGroup.add(new ReportAggregation(logTypeFolderNames[6],
				logTypeFolderNames[6] + "_" + ColumnDefinition.getColumnName(6) + "_"
						+ ColumnDefinition.getColumnName(21) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 6, 21, 0, 15 },
				new Measure[] { new Measure("Hits", 6, 2), new Measure("Duration", 31, 1),
						new Measure("BytesSent", 16, 1), new Measure("BytesReceived", 17, 1),
						new Measure("TotalBytesTransferred", new int[] { 16, 17 }, 1) },
				startScale, endScale));

		// Three-measure form that the remaining duration aggregations reuse: hits on the grouping
		// column, bytes over {16, 17}, and Duration on column 31.
		durationGroup.add(new ReportAggregation(logTypeFolderNames[6],
				logTypeFolderNames[6] + "_" + ColumnDefinition.getColumnName(3) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 3, 0, 15 },
				new Measure[] { new Measure("Hits", 3, 2),
						new Measure("BytesTransferred", new int[] { 16, 17 }, 1),
						new Measure("Duration", 31, 1) },
				startScale, endScale));

		// Same three measures, with hits read from column 12.
		durationGroup.add(new ReportAggregation(logTypeFolderNames[6],
				logTypeFolderNames[6] + "_" + ColumnDefinition.getColumnName(12) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 12, 0, 15 },
				new Measure[] { new Measure("Hits", 12, 2),
						new Measure("BytesTransferred", new int[] { 16, 17 }, 1),
						new Measure("Duration", 31, 1) },
				startScale, endScale));

		// Same three measures, with hits read from column 24.
		durationGroup.add(new ReportAggregation(logTypeFolderNames[6],
				logTypeFolderNames[6] + "_" + ColumnDefinition.getColumnName(24) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 24, 0, 15 },
				new Measure[] { new Measure("Hits", 24, 2),
						new Measure("BytesTransferred", new int[] { 16, 17 }, 1),
						new Measure("Duration", 31, 1) },
				startScale, endScale));

		// Groups by 21 and then 24 and counts hits on column 24, the second grouping column.
		durationGroup.add(new ReportAggregation(logTypeFolderNames[6],
				logTypeFolderNames[6] + "_" + ColumnDefinition.getColumnName(21) + "_"
						+ ColumnDefinition.getColumnName(24) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 21, 24, 0, 15 },
				new Measure[] { new Measure("Hits", 24, 2),
						new Measure("BytesTransferred", new int[] { 16, 17 }, 1),
						new Measure("Duration", 31, 1) },
				startScale, endScale));

		/// HostEventLog, WindowsEventLog Aggregation
		Measure logonMeasure = new Measure("Logon", 24, 2,
				new MeasureCondition[] { new MeasureCondition(24, 1, "528"), // Windows
						new MeasureCondition(24, 1, "529"), new MeasureCondition(24, 1, "530"),
						new MeasureCondition(24, 1, "531"), new MeasureCondition(24, 1, "532"),
						new MeasureCondition(24, 1, "533"), new MeasureCondition(24, 1, "534"),
						new MeasureCondition(24, 1, "535"), new MeasureCondition(24, 1, "536"),
						new MeasureCondition(24, 1, "537"), new MeasureCondition(24, 1, "539"),
						new MeasureCondition(24, 1, "540"), new MeasureCondition(24, 1, "680"),

						// Host
						new MeasureCondition(24, 1, "4771-0x1"),
						new MeasureCondition(24, 1, "4771-0x2"),
						new MeasureCondition(24, 1, "4771-0x3"),
						new MeasureCondition(24, 1, "4771-0x4"),
						new MeasureCondition(24, 1, "4771-0x5"),
						new MeasureCondition(24, 1, "4771-0x6"),
						new MeasureCondition(24, 1, "4771-0x7"),
						new MeasureCondition(24, 1, "4771-0x8"),
						new MeasureCondition(24, 1, "4771-0x9"),
						new MeasureCondition(24, 1, "4771-0xA"),
						new MeasureCondition(24, 1, "4771-0xB"),
						new MeasureCondition(24, 1, "4771-0xC"),
						new MeasureCondition(24, 1, "4771-0xD"),
						new MeasureCondition(24, 1, "4771-0xE"),
						new MeasureCondition(24, 1, "4771-0xF"),
						new MeasureCondition(24, 1, "4771-0x10"),
						new MeasureCondition(24, 1, "4771-0x11"),
						new MeasureCondition(24, 1, "4771-0x12"),
						new MeasureCondition(24, 1, "4771-0x13"),
						new MeasureCondition(24, 1, "4771-0x14"),
						new MeasureCondition(24, 1, "4771-0x15"),
						new MeasureCondition(24, 1, "4771-0x16"),
						new MeasureCondition(24, 1, "4771-0x17"),
						new MeasureCondition(24, 1, "4771-0x18"),
						new MeasureCondition(24, 1, "4771-0x19"),
						new MeasureCondition(24, 1, "4771-0x1F"),
						new MeasureCondition(24, 1, "4771-0x20"),
						new MeasureCondition(24, 1, "4771-0x21"),
						new MeasureCondition(24, 1, "4771-0x22"),
						new MeasureCondition(24, 1, "4771-0x23"),
						new MeasureCondition(24, 1, "4771-0x24"),
						new MeasureCondition(24, 1, "4771-0x25"),
						new MeasureCondition(24, 1, "4771-0x26"),
						new MeasureCondition(24, 1, "4771-0x27"),
						new MeasureCondition(24, 1, "4771-0x28"),
						new MeasureCondition(24, 1, "4771-0x29"),
						new MeasureCondition(24, 1, "4771-0x2A"),
						new MeasureCondition(24, 1, "4771-0x2C"),
						new MeasureCondition(24, 1, "4771-0x2D"),
						new MeasureCondition(24, 1, "4771-0x2E"),
						new MeasureCondition(24, 1, "4771-0x2F"),
						new MeasureCondition(24, 1, "4771-0x30"),
						new MeasureCondition(24, 1, "4771-0x31"),
						new MeasureCondition(24, 1, "4771-0x32"),
						new MeasureCondition(24, 1, "4771-0x3C"),
						new MeasureCondition(24, 1, "4771-0x3D"),

						new MeasureCondition(24, 1, "4624"), new MeasureCondition(24, 1, "4625"),
						new MeasureCondition(24, 1, "4648"), new MeasureCondition(24, 1, "4778"),
						new MeasureCondition(24, 1, "4768-0x0"),
						new MeasureCondition(24, 1, "4768-0x1"),
						new MeasureCondition(24, 1, "4768-0x2"),
						new MeasureCondition(24, 1, "4768-0x3"),
						new MeasureCondition(24, 1, "4768-0x4"),
						new MeasureCondition(24, 1, "4768-0x5"),
						new MeasureCondition(24, 1, "4768-0x6"),
						new MeasureCondition(24, 1, "4768-0x7"),
						new MeasureCondition(24, 1, "4768-0x8"),
						new MeasureCondition(24, 1, "4768-0x9"),
						new MeasureCondition(24, 1, "4768-0xA"),
						new MeasureCondition(24, 1, "4768-0xB"),
						new MeasureCondition(24, 1, "4768-0xC"),
						new MeasureCondition(24, 1, "4768-0xD"),
						new MeasureCondition(24, 1, "4768-0xE"),
						new MeasureCondition(24, 1, "4768-0xF"),
						new MeasureCondition(24, 1, "4768-0x10"),
						new MeasureCondition(24, 1, "4768-0x11"),
						new MeasureCondition(24, 1, "4768-0x12"),
						new MeasureCondition(24, 1, "4768-0x13"),
						new MeasureCondition(24, 1, "4768-0x14"),
						new MeasureCondition(24, 1, "4768-0x15"),
						new MeasureCondition(24, 1, "4768-0x16"),
						new MeasureCondition(24, 1, "4768-0x17"),
						new MeasureCondition(24, 1, "4768-0x18"),
						new MeasureCondition(24, 1, "4768-0x19"),
						new MeasureCondition(24, 1, "4768-0x1F"),
						new MeasureCondition(24, 1, "4768-0x20"),
						new MeasureCondition(24, 1, "4768-0x21"),
						new MeasureCondition(24, 1, "4768-0x22"),
						new MeasureCondition(24, 1, "4768-0x23"),
						new MeasureCondition(24, 1, "4768-0x24"),
						new MeasureCondition(24, 1, "4768-0x25"),
						new MeasureCondition(24, 1, "4768-0x26"),
						new MeasureCondition(24, 1, "4768-0x27"),
						new MeasureCondition(24, 1, "4768-0x28"),
						new MeasureCondition(24, 1, "4768-0x29"),
						new MeasureCondition(24, 1, "4768-0x2A"),
						new MeasureCondition(24, 1, "4768-0x2C"),
						new MeasureCondition(24, 1, "4768-0x2D"),
						new MeasureCondition(24, 1, "4768-0x2E"),
						new MeasureCondition(24, 1, "4768-0x2F"),
						new MeasureCondition(24, 1, "4768-0x30"),
						new MeasureCondition(24, 1, "4768-0x31"),
						new MeasureCondition(24, 1, "4768-0x32"),
						new MeasureCondition(24, 1, "4768-0x3C"),
						new MeasureCondition(24, 1, "4768-0x3D"),

						new MeasureCondition(24, 1, "4769-0x0"),
						new MeasureCondition(24, 1, "4769-0x1"),
						new MeasureCondition(24, 1, "4769-0x2"),
						new MeasureCondition(24, 1, "4769-0x3"),
						new MeasureCondition(24, 1, "4769-0x4"),
						new MeasureCondition(24, 1, "4769-0x5"),
						new MeasureCondition(24, 1, "4769-0x6"),
						new MeasureCondition(24, 1, "4769-0x7"),
						new MeasureCondition(24, 1, "4769-0x8"),
						new MeasureCondition(24, 1, "4769-0x9"),
						new MeasureCondition(24, 1, "4769-0xA"),
						new MeasureCondition(24, 1, "4769-0xB"),
						new MeasureCondition(24, 1, "4769-0xC"),
						new MeasureCondition(24, 1, "4769-0xD"),
						new MeasureCondition(24, 1, "4769-0xE"),
						new MeasureCondition(24, 1, "4769-0xF"),
						new MeasureCondition(24, 1, "4769-0x10"),
						new MeasureCondition(24, 1, "4769-0x11"),
						new MeasureCondition(24, 1, "4769-0x12"),
						new MeasureCondition(24, 1, "4769-0x13"),
						new MeasureCondition(24, 1, "4769-0x14"),
						new MeasureCondition(24, 1, "4769-0x15"),
						new MeasureCondition(24, 1, "4769-0x16"),
						new MeasureCondition(24, 1, "4769-0x17"),
						new MeasureCondition(24, 1, "4769-0x18"),
						new MeasureCondition(24, 1, "4769-0x19"),
						new MeasureCondition(24, 1, "4769-0x1F"),
						new MeasureCondition(24, 1, "4769-0x20"),
						new MeasureCondition(24, 1, "4769-0x21"),
						new MeasureCondition(24, 1, "4769-0x22"),
						new MeasureCondition(24, 1, "4769-0x23"),
						new MeasureCondition(24, 1, "4769-0x24"),
						new MeasureCondition(24, 1, "4769-0x25"),
						new MeasureCondition(24, 1, "4769-0x26"),
						new MeasureCondition(24, 1, "4769-0x27"),
						new MeasureCondition(24, 1, "4769-0x28"),
						new MeasureCondition(24, 1, "4769-0x29"),
						new MeasureCondition(24, 1, "4769-0x2A"),
						new MeasureCondition(24, 1, "4769-0x2C"),
						new MeasureCondition(24, 1, "4769-0x2D"),
						new MeasureCondition(24, 1, "4769-0x2E"),
						new MeasureCondition(24, 1, "4769-0x2F"),
						new MeasureCondition(24, 1, "4769-0x30"),
						new MeasureCondition(24, 1, "4769-0x31"),
						new MeasureCondition(24, 1, "4769-0x32"),
						new MeasureCondition(24, 1, "4769-0x3C"),
						new MeasureCondition(24, 1, "4769-0x3D"),

						new MeasureCondition(24, 1, "4776-0x0"),
						new MeasureCondition(24, 1, "4776-0xc0000064"),
						new MeasureCondition(24, 1, "4776-0xc000006A"),
						new MeasureCondition(24, 1, "4776-0xc0000234"),
						new MeasureCondition(24, 1, "4776-0xc0000072"),
						new MeasureCondition(24, 1, "4776-0xc000006F"),
						new MeasureCondition(24, 1, "4776-0xc0000070"),
						new MeasureCondition(24, 1, "4776-0xc0000193"),
						new MeasureCondition(24, 1, "4776-0xc0000071"),
						new MeasureCondition(24, 1, "4776-0xc0000224"),
						new MeasureCondition(24, 1, "4776-0xc0000225") }
				,5);

		// Kept in a local because the same object goes into failedLogonMeasures and into the
		// logon/logout aggregation further down. All three of its values test column 24, so it
		// takes trailing argument 5, like the other single-column arrays.
		Measure logoutMeasure = new Measure("Logout", 24, 2,
				new MeasureCondition[] { new MeasureCondition(24, 1, "538"), // Windows
						new MeasureCondition(24, 1, "4634"), // Host
						new MeasureCondition(24, 1, "4779"), },5);

		// Seven measures, all on column 24 with type argument 2 and trailing argument 5, with the
		// shared logoutMeasure object sixth. Failed Logon's values joined with Successful Logon's
		// values give exactly the value list of logonMeasure, so keeping that relation means
		// adding a code in both places.
		Measure[] failedLogonMeasures = new Measure[] {
				new Measure("Failed Logon", 24, 2,
						new MeasureCondition[] {

								new MeasureCondition(24, 1, "529"),
								new MeasureCondition(24, 1, "530"),
								new MeasureCondition(24, 1, "531"),
								new MeasureCondition(24, 1, "532"),
								new MeasureCondition(24, 1, "533"),
								new MeasureCondition(24, 1, "534"),
								new MeasureCondition(24, 1, "535"),
								new MeasureCondition(24, 1, "536"),
								new MeasureCondition(24, 1, "537"),
								new MeasureCondition(24, 1, "539"),

								// Host
								new MeasureCondition(24, 1, "4625"),
								new MeasureCondition(24, 1, "4771-0x1"),
								new MeasureCondition(24, 1, "4771-0x2"),
								new MeasureCondition(24, 1, "4771-0x3"),
								new MeasureCondition(24, 1, "4771-0x4"),
								new MeasureCondition(24, 1, "4771-0x5"),
								new MeasureCondition(24, 1, "4771-0x6"),
								new MeasureCondition(24, 1, "4771-0x7"),
								new MeasureCondition(24, 1, "4771-0x8"),
								new MeasureCondition(24, 1, "4771-0x9"),
								new MeasureCondition(24, 1, "4771-0xA"),
								new MeasureCondition(24, 1, "4771-0xB"),
								new MeasureCondition(24, 1, "4771-0xC"),
								new MeasureCondition(24, 1, "4771-0xD"),
								new MeasureCondition(24, 1, "4771-0xE"),
								new MeasureCondition(24, 1, "4771-0xF"),
								new MeasureCondition(24, 1, "4771-0x10"),
								new MeasureCondition(24, 1, "4771-0x11"),
								new MeasureCondition(24, 1, "4771-0x12"),
								new MeasureCondition(24, 1, "4771-0x13"),
								new MeasureCondition(24, 1, "4771-0x14"),
								new MeasureCondition(24, 1, "4771-0x15"),
								new MeasureCondition(24, 1, "4771-0x16"),
								new MeasureCondition(24, 1, "4771-0x17"),
								new MeasureCondition(24, 1, "4771-0x18"),
								new MeasureCondition(24, 1, "4771-0x19"),
								new MeasureCondition(24, 1, "4771-0x1F"),
								new MeasureCondition(24, 1, "4771-0x20"),
								new MeasureCondition(24, 1, "4771-0x21"),
								new MeasureCondition(24, 1, "4771-0x22"),
								new MeasureCondition(24, 1, "4771-0x23"),
								new MeasureCondition(24, 1, "4771-0x24"),
								new MeasureCondition(24, 1, "4771-0x25"),
								new MeasureCondition(24, 1, "4771-0x26"),
								new MeasureCondition(24, 1, "4771-0x27"),
								new MeasureCondition(24, 1, "4771-0x28"),
								new MeasureCondition(24, 1, "4771-0x29"),
								new MeasureCondition(24, 1, "4771-0x2A"),
								new MeasureCondition(24, 1, "4771-0x2C"),
								new MeasureCondition(24, 1, "4771-0x2D"),
								new MeasureCondition(24, 1, "4771-0x2E"),
								new MeasureCondition(24, 1, "4771-0x2F"),
								new MeasureCondition(24, 1, "4771-0x30"),
								new MeasureCondition(24, 1, "4771-0x31"),
								new MeasureCondition(24, 1, "4771-0x32"),
								new MeasureCondition(24, 1, "4771-0x3C"),
								new MeasureCondition(24, 1, "4771-0x3D"),

								new MeasureCondition(24, 1, "4768-0x1"),
								new MeasureCondition(24, 1, "4768-0x2"),
								new MeasureCondition(24, 1, "4768-0x3"),
								new MeasureCondition(24, 1, "4768-0x4"),
								new MeasureCondition(24, 1, "4768-0x5"),
								new MeasureCondition(24, 1, "4768-0x6"),
								new MeasureCondition(24, 1, "4768-0x7"),
								new MeasureCondition(24, 1, "4768-0x8"),
								new MeasureCondition(24, 1, "4768-0x9"),
								new MeasureCondition(24, 1, "4768-0xA"),
								new MeasureCondition(24, 1, "4768-0xB"),
								new MeasureCondition(24, 1, "4768-0xC"),
								new MeasureCondition(24, 1, "4768-0xD"),
								new MeasureCondition(24, 1, "4768-0xE"),
								new MeasureCondition(24, 1, "4768-0xF"),
								new MeasureCondition(24, 1, "4768-0x10"),
								new MeasureCondition(24, 1, "4768-0x11"),
								new MeasureCondition(24, 1, "4768-0x12"),
								new MeasureCondition(24, 1, "4768-0x13"),
								new MeasureCondition(24, 1, "4768-0x14"),
								new MeasureCondition(24, 1, "4768-0x15"),
								new MeasureCondition(24, 1, "4768-0x16"),
								new MeasureCondition(24, 1, "4768-0x17"),
								new MeasureCondition(24, 1, "4768-0x18"),
								new MeasureCondition(24, 1, "4768-0x19"),
								new MeasureCondition(24, 1, "4768-0x1F"),
								new MeasureCondition(24, 1, "4768-0x20"),
								new MeasureCondition(24, 1, "4768-0x21"),
								new MeasureCondition(24, 1, "4768-0x22"),
								new MeasureCondition(24, 1, "4768-0x23"),
								new MeasureCondition(24, 1, "4768-0x24"),
								new MeasureCondition(24, 1, "4768-0x25"),
								new MeasureCondition(24, 1, "4768-0x26"),
								new MeasureCondition(24, 1, "4768-0x27"),
								new MeasureCondition(24, 1, "4768-0x28"),
								new MeasureCondition(24, 1, "4768-0x29"),
								new MeasureCondition(24, 1, "4768-0x2A"),
								new MeasureCondition(24, 1, "4768-0x2C"),
								new MeasureCondition(24, 1, "4768-0x2D"),
								new MeasureCondition(24, 1, "4768-0x2E"),
								new MeasureCondition(24, 1, "4768-0x2F"),
								new MeasureCondition(24, 1, "4768-0x30"),
								new MeasureCondition(24, 1, "4768-0x31"),
								new MeasureCondition(24, 1, "4768-0x32"),
								new MeasureCondition(24, 1, "4768-0x3C"),
								new MeasureCondition(24, 1, "4768-0x3D"),

								new MeasureCondition(24, 1, "4769-0x1"),
								new MeasureCondition(24, 1, "4769-0x2"),
								new MeasureCondition(24, 1, "4769-0x3"),
								new MeasureCondition(24, 1, "4769-0x4"),
								new MeasureCondition(24, 1, "4769-0x5"),
								new MeasureCondition(24, 1, "4769-0x6"),
								new MeasureCondition(24, 1, "4769-0x7"),
								new MeasureCondition(24, 1, "4769-0x8"),
								new MeasureCondition(24, 1, "4769-0x9"),
								new MeasureCondition(24, 1, "4769-0xA"),
								new MeasureCondition(24, 1, "4769-0xB"),
								new MeasureCondition(24, 1, "4769-0xC"),
								new MeasureCondition(24, 1, "4769-0xD"),
								new MeasureCondition(24, 1, "4769-0xE"),
								new MeasureCondition(24, 1, "4769-0xF"),
								new MeasureCondition(24, 1, "4769-0x10"),
								new MeasureCondition(24, 1, "4769-0x11"),
								new MeasureCondition(24, 1, "4769-0x12"),
								new MeasureCondition(24, 1, "4769-0x13"),
								new MeasureCondition(24, 1, "4769-0x14"),
								new MeasureCondition(24, 1, "4769-0x15"),
								new MeasureCondition(24, 1, "4769-0x16"),
								new MeasureCondition(24, 1, "4769-0x17"),
								new MeasureCondition(24, 1, "4769-0x18"),
								new MeasureCondition(24, 1, "4769-0x19"),
								new MeasureCondition(24, 1, "4769-0x1F"),
								new MeasureCondition(24, 1, "4769-0x20"),
								new MeasureCondition(24, 1, "4769-0x21"),
								new MeasureCondition(24, 1, "4769-0x22"),
								new MeasureCondition(24, 1, "4769-0x23"),
								new MeasureCondition(24, 1, "4769-0x24"),
								new MeasureCondition(24, 1, "4769-0x25"),
								new MeasureCondition(24, 1, "4769-0x26"),
								new MeasureCondition(24, 1, "4769-0x27"),
								new MeasureCondition(24, 1, "4769-0x28"),
								new MeasureCondition(24, 1, "4769-0x29"),
								new MeasureCondition(24, 1, "4769-0x2A"),
								new MeasureCondition(24, 1, "4769-0x2C"),
								new MeasureCondition(24, 1, "4769-0x2D"),
								new MeasureCondition(24, 1, "4769-0x2E"),
								new MeasureCondition(24, 1, "4769-0x2F"),
								new MeasureCondition(24, 1, "4769-0x30"),
								new MeasureCondition(24, 1, "4769-0x31"),
								new MeasureCondition(24, 1, "4769-0x32"),
								new MeasureCondition(24, 1, "4769-0x3C"),
								new MeasureCondition(24, 1, "4769-0x3D"),

								new MeasureCondition(24, 1, "4776-0xc0000064"),
								new MeasureCondition(24, 1, "4776-0xc000006A"),
								new MeasureCondition(24, 1, "4776-0xc0000234"),
								new MeasureCondition(24, 1, "4776-0xc0000072"),
								new MeasureCondition(24, 1, "4776-0xc000006F"),
								new MeasureCondition(24, 1, "4776-0xc0000070"),
								new MeasureCondition(24, 1, "4776-0xc0000193"),
								new MeasureCondition(24, 1, "4776-0xc0000071"),
								new MeasureCondition(24, 1, "4776-0xc0000224"),
								new MeasureCondition(24, 1, "4776-0xc0000225") }
				,5),

				new Measure("Password Changed", 24, 2,
						new MeasureCondition[] {
							new MeasureCondition(24, 1, "627"), new MeasureCondition(24, 1, "628"),
								new MeasureCondition(24, 1, "4723"), new MeasureCondition(24, 1, "4724")},5),

				new Measure("Top Lockout", 24, 2,
						new MeasureCondition[] { new MeasureCondition(24, 1, "644") },5),

				new Measure("Top Account Changed", 24, 2,
						new MeasureCondition[] { new MeasureCondition(24, 1, "625"),
								new MeasureCondition(24, 1, "642"), },5),

				new Measure("Successful Logon", 24, 2,
						new MeasureCondition[] {

								// Windows
								new MeasureCondition(24, 1, "528"), new MeasureCondition(24, 1, "540"),
								new MeasureCondition(24, 1, "680"),

								// Host
								new MeasureCondition(24, 1, "4624"), new MeasureCondition(24, 1, "4648"),
								new MeasureCondition(24, 1, "4768-0x0"),
								new MeasureCondition(24, 1, "4769-0x0"),
								new MeasureCondition(24, 1, "4776-0x0"),
								new MeasureCondition(24, 1, "4778")
								
								}				
						,5),

				logoutMeasure,

				new Measure("New User Account", 24, 2,
						new MeasureCondition[] { new MeasureCondition(24, 1, "624"),
								new MeasureCondition(24, 1, "4720"), new MeasureCondition(24, 1, "4722"),
								new MeasureCondition(24, 1, "4725"), new MeasureCondition(24, 1, "4726") },5) };

		// Failed Hits carries the same value list as the Failed Logon measure above. In both lists
		// the 4771, 4768 and 4769 prefixes each use the same 46 hex suffixes between 0x1 and 0x3D.
		// Only the logon and successful lists add 0x0 for 4768 and 4769.
		Measure[] failedHitsMeasures = new Measure[] { new Measure("Failed Hits", 24, 2,
				new MeasureCondition[] {
						// Windows
						new MeasureCondition(24, 1, "529"), new MeasureCondition(24, 1, "530"),
						new MeasureCondition(24, 1, "531"), new MeasureCondition(24, 1, "532"),
						new MeasureCondition(24, 1, "533"), new MeasureCondition(24, 1, "534"),
						new MeasureCondition(24, 1, "535"), new MeasureCondition(24, 1, "536"),
						new MeasureCondition(24, 1, "537"), new MeasureCondition(24, 1, "539"),

						// Host
						new MeasureCondition(24, 1, "4625"), new MeasureCondition(24, 1, "4771-0x1"),
						new MeasureCondition(24, 1, "4771-0x2"),
						new MeasureCondition(24, 1, "4771-0x3"),
						new MeasureCondition(24, 1, "4771-0x4"),
						new MeasureCondition(24, 1, "4771-0x5"),
						new MeasureCondition(24, 1, "4771-0x6"),
						new MeasureCondition(24, 1, "4771-0x7"),
						new MeasureCondition(24, 1, "4771-0x8"),
						new MeasureCondition(24, 1, "4771-0x9"),
						new MeasureCondition(24, 1, "4771-0xA"),
						new MeasureCondition(24, 1, "4771-0xB"),
						new MeasureCondition(24, 1, "4771-0xC"),
						new MeasureCondition(24, 1, "4771-0xD"),
						new MeasureCondition(24, 1, "4771-0xE"),
						new MeasureCondition(24, 1, "4771-0xF"),
						new MeasureCondition(24, 1, "4771-0x10"),
						new MeasureCondition(24, 1, "4771-0x11"),
						new MeasureCondition(24, 1, "4771-0x12"),
						new MeasureCondition(24, 1, "4771-0x13"),
						new MeasureCondition(24, 1, "4771-0x14"),
						new MeasureCondition(24, 1, "4771-0x15"),
						new MeasureCondition(24, 1, "4771-0x16"),
						new MeasureCondition(24, 1, "4771-0x17"),
						new MeasureCondition(24, 1, "4771-0x18"),
						new MeasureCondition(24, 1, "4771-0x19"),
						new MeasureCondition(24, 1, "4771-0x1F"),
						new MeasureCondition(24, 1, "4771-0x20"),
						new MeasureCondition(24, 1, "4771-0x21"),
						new MeasureCondition(24, 1, "4771-0x22"),
						new MeasureCondition(24, 1, "4771-0x23"),
						new MeasureCondition(24, 1, "4771-0x24"),
						new MeasureCondition(24, 1, "4771-0x25"),
						new MeasureCondition(24, 1, "4771-0x26"),
						new MeasureCondition(24, 1, "4771-0x27"),
						new MeasureCondition(24, 1, "4771-0x28"),
						new MeasureCondition(24, 1, "4771-0x29"),
						new MeasureCondition(24, 1, "4771-0x2A"),
						new MeasureCondition(24, 1, "4771-0x2C"),
						new MeasureCondition(24, 1, "4771-0x2D"),
						new MeasureCondition(24, 1, "4771-0x2E"),
						new MeasureCondition(24, 1, "4771-0x2F"),
						new MeasureCondition(24, 1, "4771-0x30"),
						new MeasureCondition(24, 1, "4771-0x31"),
						new MeasureCondition(24, 1, "4771-0x32"),
						new MeasureCondition(24, 1, "4771-0x3C"),
						new MeasureCondition(24, 1, "4771-0x3D"),

						new MeasureCondition(24, 1, "4768-0x1"),
						new MeasureCondition(24, 1, "4768-0x2"),
						new MeasureCondition(24, 1, "4768-0x3"),
						new MeasureCondition(24, 1, "4768-0x4"),
						new MeasureCondition(24, 1, "4768-0x5"),
						new MeasureCondition(24, 1, "4768-0x6"),
						new MeasureCondition(24, 1, "4768-0x7"),
						new MeasureCondition(24, 1, "4768-0x8"),
						new MeasureCondition(24, 1, "4768-0x9"),
						new MeasureCondition(24, 1, "4768-0xA"),
						new MeasureCondition(24, 1, "4768-0xB"),
						new MeasureCondition(24, 1, "4768-0xC"),
						new MeasureCondition(24, 1, "4768-0xD"),
						new MeasureCondition(24, 1, "4768-0xE"),
						new MeasureCondition(24, 1, "4768-0xF"),
						new MeasureCondition(24, 1, "4768-0x10"),
						new MeasureCondition(24, 1, "4768-0x11"),
						new MeasureCondition(24, 1, "4768-0x12"),
						new MeasureCondition(24, 1, "4768-0x13"),
						new MeasureCondition(24, 1, "4768-0x14"),
						new MeasureCondition(24, 1, "4768-0x15"),
						new MeasureCondition(24, 1, "4768-0x16"),
						new MeasureCondition(24, 1, "4768-0x17"),
						new MeasureCondition(24, 1, "4768-0x18"),
						new MeasureCondition(24, 1, "4768-0x19"),
						new MeasureCondition(24, 1, "4768-0x1F"),
						new MeasureCondition(24, 1, "4768-0x20"),
						new MeasureCondition(24, 1, "4768-0x21"),
						new MeasureCondition(24, 1, "4768-0x22"),
						new MeasureCondition(24, 1, "4768-0x23"),
						new MeasureCondition(24, 1, "4768-0x24"),
						new MeasureCondition(24, 1, "4768-0x25"),
						new MeasureCondition(24, 1, "4768-0x26"),
						new MeasureCondition(24, 1, "4768-0x27"),
						new MeasureCondition(24, 1, "4768-0x28"),
						new MeasureCondition(24, 1, "4768-0x29"),
						new MeasureCondition(24, 1, "4768-0x2A"),
						new MeasureCondition(24, 1, "4768-0x2C"),
						new MeasureCondition(24, 1, "4768-0x2D"),
						new MeasureCondition(24, 1, "4768-0x2E"),
						new MeasureCondition(24, 1, "4768-0x2F"),
						new MeasureCondition(24, 1, "4768-0x30"),
						new MeasureCondition(24, 1, "4768-0x31"),
						new MeasureCondition(24, 1, "4768-0x32"),
						new MeasureCondition(24, 1, "4768-0x3C"),
						new MeasureCondition(24, 1, "4768-0x3D"),

						new MeasureCondition(24, 1, "4769-0x1"),
						new MeasureCondition(24, 1, "4769-0x2"),
						new MeasureCondition(24, 1, "4769-0x3"),
						new MeasureCondition(24, 1, "4769-0x4"),
						new MeasureCondition(24, 1, "4769-0x5"),
						new MeasureCondition(24, 1, "4769-0x6"),
						new MeasureCondition(24, 1, "4769-0x7"),
						new MeasureCondition(24, 1, "4769-0x8"),
						new MeasureCondition(24, 1, "4769-0x9"),
						new MeasureCondition(24, 1, "4769-0xA"),
						new MeasureCondition(24, 1, "4769-0xB"),
						new MeasureCondition(24, 1, "4769-0xC"),
						new MeasureCondition(24, 1, "4769-0xD"),
						new MeasureCondition(24, 1, "4769-0xE"),
						new MeasureCondition(24, 1, "4769-0xF"),
						new MeasureCondition(24, 1, "4769-0x10"),
						new MeasureCondition(24, 1, "4769-0x11"),
						new MeasureCondition(24, 1, "4769-0x12"),
						new MeasureCondition(24, 1, "4769-0x13"),
						new MeasureCondition(24, 1, "4769-0x14"),
						new MeasureCondition(24, 1, "4769-0x15"),
						new MeasureCondition(24, 1, "4769-0x16"),
						new MeasureCondition(24, 1, "4769-0x17"),
						new MeasureCondition(24, 1, "4769-0x18"),
						new MeasureCondition(24, 1, "4769-0x19"),
						new MeasureCondition(24, 1, "4769-0x1F"),
						new MeasureCondition(24, 1, "4769-0x20"),
						new MeasureCondition(24, 1, "4769-0x21"),
						new MeasureCondition(24, 1, "4769-0x22"),
						new MeasureCondition(24, 1, "4769-0x23"),
						new MeasureCondition(24, 1, "4769-0x24"),
						new MeasureCondition(24, 1, "4769-0x25"),
						new MeasureCondition(24, 1, "4769-0x26"),
						new MeasureCondition(24, 1, "4769-0x27"),
						new MeasureCondition(24, 1, "4769-0x28"),
						new MeasureCondition(24, 1, "4769-0x29"),
						new MeasureCondition(24, 1, "4769-0x2A"),
						new MeasureCondition(24, 1, "4769-0x2C"),
						new MeasureCondition(24, 1, "4769-0x2D"),
						new MeasureCondition(24, 1, "4769-0x2E"),
						new MeasureCondition(24, 1, "4769-0x2F"),
						new MeasureCondition(24, 1, "4769-0x30"),
						new MeasureCondition(24, 1, "4769-0x31"),
						new MeasureCondition(24, 1, "4769-0x32"),
						new MeasureCondition(24, 1, "4769-0x3C"),
						new MeasureCondition(24, 1, "4769-0x3D"),

						new MeasureCondition(24, 1, "4776-0xc0000064"),
						new MeasureCondition(24, 1, "4776-0xc000006A"),
						new MeasureCondition(24, 1, "4776-0xc0000234"),
						new MeasureCondition(24, 1, "4776-0xc0000072"),
						new MeasureCondition(24, 1, "4776-0xc000006F"),
						new MeasureCondition(24, 1, "4776-0xc0000070"),
						new MeasureCondition(24, 1, "4776-0xc0000193"),
						new MeasureCondition(24, 1, "4776-0xc0000071"),
						new MeasureCondition(24, 1, "4776-0xc0000224"),
						new MeasureCondition(24, 1, "4776-0xc0000225") }

		,5) };

		// Account Status tests five values on column 24. It shares "644" with the Top Lockout
		// measure, where that value stands alone.
		Measure[] accountStatusMeasures = new Measure[] { new Measure("Account Status", 24, 2,
				new MeasureCondition[] { new MeasureCondition(24, 1, "624"), new MeasureCondition(24, 1, "626"),
						new MeasureCondition(24, 1, "629"), new MeasureCondition(24, 1, "630"),
						new MeasureCondition(24, 1, "644") },5) };

		// Reads column 6 as its measure column while its conditions test column 24. The other
		// security measures built from condition arrays read column 24 itself.
		Measure[] hostEventSeverityMeasures = new Measure[] { new Measure("Host Event Severity", 6, 2,
				new MeasureCondition[] { new MeasureCondition(24, 1, "592"), new MeasureCondition(24, 1, "593"),
						new MeasureCondition(24, 1, "594"), new MeasureCondition(24, 1, "595"),
						new MeasureCondition(24, 1, "4688"), new MeasureCondition(24, 1, "4689") },5) };

		// Object Access and Registry Access both test "560" on column 24. Registry Access adds a
		// condition on column 21 with second argument 3, the only use of 3 in this file, and that
		// mixed-column pair takes trailing argument 4.
		Measure[] objectAccessMeasures = new Measure[] {

				new Measure("Object Access", 24, 2,
						new MeasureCondition[] { new MeasureCondition(24, 1, "560") },5),

				new Measure("Object Deletion", 24, 2,
						new MeasureCondition[] { new MeasureCondition(24, 1, "564") },5),

				new Measure("Registry Access", 24, 2,
						new MeasureCondition[] { new MeasureCondition(24, 1, "560"),
								new MeasureCondition(21, 3, "Accesses: DELETE") },4) };

		// Grouped by column 33, reporting all seven measures of failedLogonMeasures.
		securityEventGroup.add(new ReportAggregation(logTypeFolderNames[7],
				logTypeFolderNames[7] + "_" + ColumnDefinition.getColumnName(33) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 33, 0, 15 }, failedLogonMeasures, startScale, endScale));

		// Grouped by 24 and then 33, with the single Failed Hits measure.
		securityEventGroup.add(new ReportAggregation(logTypeFolderNames[7],
				logTypeFolderNames[7] + "_" + ColumnDefinition.getColumnName(24) + "_"
						+ ColumnDefinition.getColumnName(33) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 24, 33, 0, 15 }, failedHitsMeasures, startScale, endScale));

		// Grouped by column 24, with the single Account Status measure.
		securityEventGroup.add(new ReportAggregation(logTypeFolderNames[7],
				logTypeFolderNames[7] + "_" + ColumnDefinition.getColumnName(24) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 24, 0, 15 }, accountStatusMeasures, startScale, endScale));

		// No grouping column besides 0 and 15. logonMeasure and logoutMeasure are the same objects
		// used earlier in this method, so the logout figures here and in the column-33 aggregation
		// come from one definition.
		securityEventGroup.add(new ReportAggregation(logTypeFolderNames[7],
				logTypeFolderNames[7] + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 0, 15 }, new Measure[] { logonMeasure, logoutMeasure }, startScale, endScale));

		// Passes null where other measures give a column or column array, so this measure names no
		// source column. The one object serves both of the next two aggregations.
		Measure priorityMeasure = new Measure("Priority", null, 2);

		// Priority grouped by column 1 alone.
		securityEventGroup.add(new ReportAggregation(logTypeFolderNames[7],
				logTypeFolderNames[7] + "_" + ColumnDefinition.getColumnName(1) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 1, 0, 15 }, new Measure[] { priorityMeasure }, startScale, endScale));

		// Column 1 and then 32, using the same shared priorityMeasure object.
		securityEventGroup.add(new ReportAggregation(logTypeFolderNames[7],
				logTypeFolderNames[7] + "_" + ColumnDefinition.getColumnName(1) + "_"
						+ ColumnDefinition.getColumnName(32) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 1, 32, 0, 15 }, new Measure[] { priorityMeasure }, startScale, endScale));

		// Column 6 and then 1, with the Host Event Severity measure.
		securityEventGroup.add(new ReportAggregation(logTypeFolderNames[7],
				logTypeFolderNames[7] + "_" + ColumnDefinition.getColumnName(6) + "_"
						+ ColumnDefinition.getColumnName(1) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 6, 1, 0, 15 }, hostEventSeverityMeasures, startScale, endScale));

		// Column 6 and then 33, with the three object-access measures.
		securityEventGroup.add(new ReportAggregation(logTypeFolderNames[7],
				logTypeFolderNames[7] + "_" + ColumnDefinition.getColumnName(6) + "_"
						+ ColumnDefinition.getColumnName(33) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 6, 33, 0, 15 }, objectAccessMeasures, startScale, endScale));

		// System Event Logs Aggregation
		systemGroup.add(new ReportAggregation(logTypeFolderNames[8],
				logTypeFolderNames[8] + "_" + ColumnDefinition.getColumnName(5) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 5, 0, 15 },
				new Measure[] { new Measure("ErrorHits", 5, 2,
						new MeasureCondition(4, 2, "0")) },
				startScale, endScale));

		// The ErrorHits aggregation before this one groups by column 5 alone and tests column 4
		// against "0" with second argument 2. From here on, each resource aggregation pairs column
		// 5 with one more grouping column and filters every measure by one column 24 value, here
		// "cpu". Usage reads column 19 with type argument 1, and Count reads column 5 with type
		// argument 2.
		systemGroup.add(new ReportAggregation(logTypeFolderNames[8],
				logTypeFolderNames[8] + "_" + ColumnDefinition.getColumnName(5) + "_"
						+ ColumnDefinition.getColumnName(16) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 5, 16, 0, 15 },
				new Measure[] {
						new Measure("CPUUsage", 19, 1,
								new MeasureCondition(24, 1, "cpu")),
						new Measure("Count", 5, 2, new MeasureCondition(24, 1, "cpu")) },
				startScale, endScale));

		// Storage: used on column 19 and free on column 20, both filtered by "storagedisk" on
		// column 24, alongside a Count on column 5.
		systemGroup.add(new ReportAggregation(logTypeFolderNames[8],
				logTypeFolderNames[8] + "_" + ColumnDefinition.getColumnName(5) + "_"
						+ ColumnDefinition.getColumnName(17) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 5, 17, 0, 15 },
				new Measure[] { new Measure("StorageUsed", 19, 1,
						new MeasureCondition(24, 1, "storagedisk")),
						new Measure("StorageFree", 20, 1,
								new MeasureCondition(24, 1, "storagedisk")),
						new Measure("Count", 5, 2,
								new MeasureCondition(24, 1, "storagedisk")) },
				startScale, endScale));

		// Memory follows the storage layout, with value "memory" and column 18 as the second
		// grouping column.
		systemGroup.add(new ReportAggregation(logTypeFolderNames[8],
				logTypeFolderNames[8] + "_" + ColumnDefinition.getColumnName(5) + "_"
						+ ColumnDefinition.getColumnName(18) + "_" + ColumnDefinition.getColumnName(0) + "_"
						+ ColumnDefinition.getColumnName(15),
				new int[] { 5, 18, 0, 15 },
				new Measure[] {
						new Measure("MemoryUsed", 19, 1,
								new MeasureCondition(24, 1, "memory")),
						new Measure("MemoryFree", 20, 1,
								new MeasureCondition(24, 1, "memory")),
						new Measure("Count", 5, 2, new MeasureCondition(24, 1, "memory")) },
				startScale, endScale));

		// One condition array shared by the three bandwidth measures: column 24 against
		// "bandwidthusage" and column 4 against "0". Because it tests two columns, each measure
		// passes trailing argument 4.
		MeasureCondition[] bandwidthConditions = new MeasureCondition[] { new MeasureCondition(24, 1, "bandwidthusage"),
				new MeasureCondition(4, 1, "0") };
		// The only aggregation here with three grouping columns before 0 and 15, namely 5, 25 and
		// 21. Received reads column 19, transmitted reads column 20, and the hit count reads
		// column 5.
		systemGroup.add(new ReportAggregation(logTypeFolderNames[8],
				logTypeFolderNames[8] + "_" + ColumnDefinition.getColumnName(5) + "_"
						+ ColumnDefinition.getColumnName(25) + "_" + ColumnDefinition.getColumnName(21) + "_"
						+ ColumnDefinition.getColumnName(0) + "_" + ColumnDefinition.getColumnName(15),
				new int[] { 5, 25, 21, 0, 15 },
				new Measure[] {
						new Measure("BandwidthReceived",
								19, 1, bandwidthConditions,4),
						new Measure("BandwidthTransmitted", 20, 1,
								bandwidthConditions,4),
						new Measure("BandwidthHitCount", 5, 2, bandwidthConditions,4) },
				startScale, endScale));
	}

}
