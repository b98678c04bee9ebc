/*
 * Stand-in for the AWS Mobile Hub configuration: the region of the app's AWS resources.
 */
package com.amazonaws.mobile;

import com.amazonaws.regions.Regions;

public class AWSConfiguration {
    public static final Regions AMAZON_COGNITO_REGION = Regions.US_EAST_1;
}
