// Stand-in for the AMap services SDK: the checked error its requests declare (the city data raises none).
package com.amap.api.services.core;

public class AMapException extends Exception {
}
