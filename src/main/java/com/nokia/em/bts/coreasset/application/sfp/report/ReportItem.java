package com.nokia.em.bts.coreasset.application.sfp.report;

import java.util.Optional;

/**
 * Data class for reports
 */
public class ReportItem implements Comparable<ReportItem> {

  private String name;
  private String title;
  private Optional<String> subtitle;
  private boolean enabled;

  private static final String SEPARATOR = "";

  /**
   * Creates report item specified with name, title and subtitle
   * @param name
   * @param title
   * @param subtitle
   * @param enabled
   */
  public ReportItem(String name, String title, String subtitle, boolean enabled) {
    this.name = name;
    this.title = title;
    this.subtitle = Optional.ofNullable(subtitle);
    this.enabled = enabled;
  }

  /**
   * Returns string representation
   */
  @Override
  public String toString() {
    if (subtitle.isPresent()) {
      return new StringBuilder(String.valueOf(title)).append(SEPARATOR).append(subtitle.orElse("")).toString();
    }
    else {
      return title;
    }
  }

  /**
   * Returns name
   * 
   * @return name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns title
   * 
   * @return title
   */
  public String getTitle() {
    return title;
  }

  /**
   * Returns subtitle
   * 
   * @return subtitle
   */
  public String getSubtitle() {
    return subtitle.orElse("");
  }

  /**
   * Returns whether item is enabled
   * @return
   */
	public boolean isEnabled() {
		return enabled;
	}

  /**
   * Comparator
   */
  @Override
  public int compareTo(ReportItem item) {
    return toString().compareTo(item.toString());
  }

}
