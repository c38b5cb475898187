package components

class SecondaryComponent
