/*
 * Holds one page of highlight programs and its paging info, filled through setters by the common
 * JSON parser and serializable. toString builds JSON-like text from the paging value and from each
 * program's own toString. Two private overloads do the rendering, and Java picks between them at
 * compile time by the argument's static type.
 */
package com.garlavo.ahl.library.bean.highlights;

import com.garlavo.android.common.parser.CommonParser;

import java.io.Serializable;

public class HighLights implements CommonParser.IJSONObject, Serializable {

    private static final long serialVersionUID = -3947384280716358328L;
    private Paging paging;
    private Program[] programs;

    public HighLights() {
        super();
    }

    /**
     * @param paging
     */
    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    /**
     * @return paging
     */
    public Paging getPaging() {
        return this.paging;
    }

    /**
     * @param programs
     */
    public void setPrograms(Program[] programs) {
        this.programs = programs;
    }

    /**
     * @return programs
     */
    public Program[] getPrograms() {
        return this.programs;
    }


    @Override
    public String toString() {
        // Paging is not an array type, so this call resolves to the Object overload, which yields
        // "null" or the paging's own toString.
        String pagingStr = "\"paging\" : " + arrToString(this.paging) + ",";
        // Program[] picks the array overload, which prints "null" when programs
        // is unset.
        String programsStr = "\"programs\" : " + arrToString(this.programs);

        return "{" + pagingStr + programsStr + "}";
    }

    /**
     * Joins the elements with commas inside brackets: programs A and B give "[A,B]" and an empty
     * array gives "[]". Each element is appended by string concatenation, so a null element prints
     * as "null".
     */
    private String arrToString(Object[] arr) {
        if (arr == null) return "null";
        String result = "";
        result += "[";
        int length = arr.length;
        for (int i = 0; i < length; i++) {
            result += arr[i];
            if (i != length - 1) {
                result += ",";
            }
        }
        result += "]";
        return result;
    }

    private String arrToString(Object obj) {
        String result = "" + obj;
        return result;
    }

}
