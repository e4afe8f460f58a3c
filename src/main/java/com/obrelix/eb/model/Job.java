package com.obrelix.eb.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One job offer of the feed. Each value is stored under the name of its feed element, which is the
 * getter's name without "get" (e.g. "jobTitle").
 */
public class Job {

    /**
     * 0 until an "id" element has been read.
     */
    private int id;
    private final Map<String, String> values = new HashMap<String, String>();

    /**
     * Sets the value of one feed element; "id" is kept as a number.
     */
    public void setValue(String name, String value) {
        if (name.equals("id")) {
            // " 42 " gives 42; a non-numeric id throws NumberFormatException, which ends the
            // parse, keeping the jobs read before.
            id = Integer.parseInt(value.trim());
        } else {
            // Stored as read, untrimmed; a repeated element overwrites the earlier value. Getters
            // return null for absent elements.
            values.put(name, value);
        }
    }

    public int getId() {
        return id;
    }

    public String getJobTitle() {
        return values.get("jobTitle");
    }

    public String getCompanyCountry() {
        return values.get("companyCountry");
    }

    public String getCompanyCity() {
        return values.get("companyCity");
    }

    public String getCompanyStreet() {
        return values.get("companyStreet");
    }

    public String getCompanyPostal() {
        return values.get("companyPostal");
    }

    public String getCompanyEmail() {
        return values.get("companyEmail");
    }

    public String getCompanyDesc() {
        return values.get("companyDesc");
    }

    /**
     * Position of the job, e.g. "Entwicklung".
     */
    public String getFunctionalArea() {
        return values.get("functionalArea");
    }

    /**
     * Employment type of the job, e.g. "Vollzeit".
     */
    public String getGroup() {
        return values.get("group");
    }

    public String getJobPicture() {
        return values.get("jobPicture");
    }

    public String getContactName() {
        return values.get("contactName");
    }

    public String getContactLastName() {
        return values.get("contactLastName");
    }

    public String getBelowHeaderDescriptionText() {
        return values.get("belowHeaderDescriptionText");
    }

    public String getProjectDesc() {
        return values.get("projectDesc");
    }

    public String getApplyMail() {
        return values.get("applyMail");
    }

    public String getUrl() {
        return values.get("url");
    }

    /* "##"-separated lists */
    public String getDepartmentDesc() {
        return values.get("departmentDesc");
    }

    public String getTaskDesc() {
        return values.get("taskDesc");
    }

    public String getRequirementDesc() {
        return values.get("requirementDesc");
    }
}
