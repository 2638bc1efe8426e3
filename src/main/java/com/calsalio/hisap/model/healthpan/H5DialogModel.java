package com.calsalio.hisap.model.healthpan;

import java.io.Serializable;

public class H5DialogModel implements Serializable {
}
