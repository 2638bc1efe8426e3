package com.calsalio.bind.logic.bean;

public class ParamValueBean {
}
