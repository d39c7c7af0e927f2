/*
 * Holds one column's name and length; Lombok's @Data generates its accessors and equality methods.
 */
package com.p3.archon.vsamextractor.bean;

import lombok.Data;

@Data
public class ColumnBean
{
    private String columnName;
    private int columnLength;
}
