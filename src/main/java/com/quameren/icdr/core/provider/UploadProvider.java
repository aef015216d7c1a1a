package com.quameren.icdr.core.provider;


public class UploadProvider {
}
