/*
 * Jackson type token that lets a generic conversion target the Event type.
 */
package com.soldelio.ui

import com.fasterxml.jackson.core.type.TypeReference
import com.soldelio.data.web.Event

class EventTypeReference : TypeReference<Event>()
