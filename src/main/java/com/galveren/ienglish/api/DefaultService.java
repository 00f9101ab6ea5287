package com.galveren.ienglish.api;

/**
 * The target of the SDK calls that neither UserSession nor ModuleLauncher takes (ServiceProxyHandler); the entry
 * interfaces have none today.
 */
public class DefaultService {
}
