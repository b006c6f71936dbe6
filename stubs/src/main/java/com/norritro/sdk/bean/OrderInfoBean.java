// Stand-in for the aggregation framework (com.norritro.sdk): the framework's order; the channel
// adapter reads its pay fields from the JSON arguments instead, so no member of it is used.
package com.norritro.sdk.bean;

public class OrderInfoBean {
}
