/* Stand-in for ResourceType of the xUtils-2 view annotations (com.cyvadex.access.view), which no registry serves: the
   kind of resource a @ResInject field takes. No caller names a kind yet, so none is listed. */
package com.cyvadex.access.view;

public enum ResourceType {
}
