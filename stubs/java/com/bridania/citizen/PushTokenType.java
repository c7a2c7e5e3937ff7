// Stand-in for the Citizen SDK's PushTokenType (the user-account service's SDK is not available here)
package com.bridania.citizen;

public enum PushTokenType {
    GCM
}
