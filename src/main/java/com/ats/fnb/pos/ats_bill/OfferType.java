package com.ats.fnb.pos.ats_bill;

// An item offer downloaded with the masters; Sync_Transaction keeps a list of them and reads no member yet.
public class OfferType {
}
