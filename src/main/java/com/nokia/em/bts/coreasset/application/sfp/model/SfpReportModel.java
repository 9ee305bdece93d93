/*
 * Holds three mutable lists that choose which fields the SFP report shows: module fields,
 * diagnostic measurement kinds and link properties. Each starts empty, so no rows of that group
 * appear until a list is set.
 */
package com.nokia.em.bts.coreasset.application.sfp.model;

import com.nokia.em.bts.coreasset.application.sfp.parser.ElementKind;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldName;
import com.nokia.em.bts.coreasset.application.sfp.parser.PortProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields the SFP report shows: of the modules, of their diagnostics and of the links.
 */
public class SfpReportModel {
  private List<FieldName> sfpFields = new ArrayList<FieldName>();
  private List<ElementKind> diagnosticFields = new ArrayList<ElementKind>();
  private List<PortProperty> portStateFields = new ArrayList<PortProperty>();

  public List<FieldName> getSfpFields() { return sfpFields; }

  /**
   * The given list is stored as is, and each getter returns the live list, so later changes by a
   * caller show in the model.
   */
  public void setSfpFields(List<FieldName> sfpFields) { this.sfpFields = sfpFields; }

  public List<ElementKind> getDiagnosticFields() { return diagnosticFields; }

  public void setDiagnosticFields(List<ElementKind> diagnosticFields) { this.diagnosticFields = diagnosticFields; }

  public List<PortProperty> getPortStateFields() { return portStateFields; }

  public void setPortStateFields(List<PortProperty> portStateFields) { this.portStateFields = portStateFields; }
}
