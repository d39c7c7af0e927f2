package com.p3.archon.vsamextractor.bean;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

/**
 * Maps each copybook name to its columns, in record order.
 */
@Getter
public class CopybookBean
{
    private Map<String, Map<String, ColumnBean>> copybookDetails = new HashMap<String, Map<String, ColumnBean>>();
}
