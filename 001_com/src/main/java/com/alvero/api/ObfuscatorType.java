package com.alvero.api;

/**
 * The obfuscator whose log maps the names in a memory snapshot opened through the API.
 */
public enum ObfuscatorType {
  NONE,
  PROGUARD,
  ZELIX_KLASSMASTER,
  ALLATORI,
  RETRO_GUARD,
  YGUARD,
  MCP,
}
