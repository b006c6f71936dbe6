package com.bradalin.pack;

public class Placeholder {
}
