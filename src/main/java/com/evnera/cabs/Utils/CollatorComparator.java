/*
 * Compares CityRecord entries by name with a Collator for Locale.CHINA, created once per
 * comparator and reused for every comparison.
 */
package com.evnera.cabs.Utils;

import com.evnera.cabs.city.CityRecord;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/** 按中文拼音顺序排列城市名 */
public class CollatorComparator implements Comparator<CityRecord> {
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(CityRecord lhs, CityRecord rhs) {
		return collator.compare(lhs.getName(), rhs.getName());
	}
}
