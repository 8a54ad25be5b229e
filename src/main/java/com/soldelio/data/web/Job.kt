/*
 * Declares Job as a WebActivity subtype that adds no members of its own.
 */
package com.soldelio.data.web

class Job : WebActivity()
