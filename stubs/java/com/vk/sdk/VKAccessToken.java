// Stand-in for the VK SDK's VKAccessToken: the VK SDK is not served here.
package com.vk.sdk;

public class VKAccessToken {
    public String accessToken;
}
