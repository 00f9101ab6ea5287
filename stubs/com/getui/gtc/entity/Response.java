// Stand-in for Response of the Getui core SDK (com.getui.gtc.entity, no registry serves it): the answer handed
// to a ResultListener.
package com.getui.gtc.entity;

public class Response {
}
